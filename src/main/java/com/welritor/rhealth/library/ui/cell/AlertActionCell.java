/*
 * A vertical alert row with a title above a right-aligned strip of two ActionBtn buttons. init
 * builds the views in a fixed order: the title, then the button container, then the first button
 * in muted text and the second in the theme's primary text color. Both buttons start as GONE, so
 * they take no space until made visible. The divider paint is a static field shared by all
 * instances, and onDraw strokes a one-pixel line along the bottom when drawDivider is true.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.util.ThemeColors;

public class AlertActionCell extends LinearLayout {
    /**
     * Static, so every instance reuses one Paint, created lazily by whichever instance runs init
     * first.
     */
    private static Paint dividerPaint;
    private TextView titleView;
    private ActionBtn firstBtn;
    private ActionBtn secondBtn;

    private boolean drawDivider = false;

    public AlertActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public AlertActionCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1.0f);
        }

        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.TOP | Gravity.LEFT);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                16, 16, 16, 10));

        LinearLayout btnsContainer = new LinearLayout(context);
        btnsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // RIGHT gravity packs the buttons at the trailing edge, and the first button added sits to
        // the left of the second.
        btnsContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(btnsContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                16, 0, 16, 8));

        firstBtn = new ActionBtn(context);
        // The first button gets the half-transparent text color and the second the primary color,
        // which sets them apart visually.
        firstBtn.clearTextColor();
        btnsContainer.addView(firstBtn, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT));
        firstBtn.setVisibility(GONE);

        secondBtn = new ActionBtn(context);
        secondBtn.setTextColor(ThemeColors.textPrimaryColor);
        btnsContainer.addView(secondBtn, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT));
        secondBtn.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // Drawn at y = height - 1 so the 1px stroke lies inside the view's bounds, and its
            // ends follow the left and right padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

}
