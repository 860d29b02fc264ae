/*
 * A fixed-height list row with a one-line title on the left, a switch on the right and an optional
 * one-pixel divider along the bottom. setTextAndCheck sets the text, the switch state and the
 * divider flag in one call. That flag drives both onMeasure, which adds one pixel to the 48dp
 * height, and onDraw, which runs only because setWillNotDraw is turned off when a divider is
 * wanted. The Paint is static, so every instance shares one object created by the first initView.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.Switch;
import com.welritor.rhealth.xszk.R;

public class TextCheckSwitchCell extends FrameLayoutFixed {

    /**
     * Shared by all instances; created once, on the first initView call that finds it null.
     */
    private static Paint paint;
    private TextView titleView;
    private Switch switchView;
    private boolean needDivider;

    public TextCheckSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public TextCheckSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextCheckSwitchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public boolean getChecked() {
        return switchView.isChecked();
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffeeeeee);
            paint.setStrokeWidth(1);
        }
        setBackgroundResource(R.drawable.list_selector);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 17, 0, 17, 0));

        switchView = new Switch(context);
        // The switch cannot take focus, clicks or the parent's pressed state, so touches go to the
        // row itself. Its state changes only through setChecked or setTextAndCheck.
        switchView.setDuplicateParentStateEnabled(false);
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        switchView.setClickable(false);
        addView(switchView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row (height - 1), which onMeasure reserves by adding 1 to
            // the height when needDivider is set.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored and the height is forced EXACTLY: dp(48) with no
        // divider, or dp(48) + 1 with one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        titleView.setText(text);
        // On API levels below 11 the switch is reset and laid out again before its checked state
        // is applied.
        if (Build.VERSION.SDK_INT < 11) {
            switchView.resetLayout();
            switchView.requestLayout();
        }
        switchView.setChecked(checked);
        needDivider = divider;
        // With no divider, onDraw is skipped entirely, because the cell draws nothing else.
        setWillNotDraw(!needDivider);
    }

    public void setTextSize(int textSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
}
