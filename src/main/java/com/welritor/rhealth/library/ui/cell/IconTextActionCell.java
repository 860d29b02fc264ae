/*
 * Builds a horizontal row of a 48 by 48 icon, a title that takes the remaining width, and a
 * trailing action image that starts as a right chevron. Callers fill the row through the setters,
 * and when the divider flag is on, onDraw paints a light grey line along the bottom edge.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ColorResources;
import com.welritor.rhealth.library.LibraryDrawables;

public class IconTextActionCell extends LinearLayout {

    private final Paint dividerPaint = new Paint();
    private boolean needDivider = false;
    private ImageView icon;
    private TextView title;
    private ImageView actionImage;

    public IconTextActionCell(Context context) {
        super(context);
        init(context);
    }

    public IconTextActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconTextActionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default when it has no background, so this is needed for
        // the divider to be painted.
        setWillNotDraw(false);

        icon = new ImageView(context);
        addView(icon, LayoutHelper.createLinear(48, 48, 16, 8, 16, 8));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(getResources().getColor(ColorResources.md_grey_700));
        // Match-parent width with weight 1 lets the title absorb the space left between the icon
        // and the action image.
        addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        actionImage = new ImageView(context);
        actionImage.setImageResource(LibraryDrawables.ic_chevron_right_black_24dp);
        addView(actionImage, LayoutHelper.createLinear(-2, -2, Gravity.CENTER, 16, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider) {
            // The line sits on the canvas's bottom edge and is 1dp thick, converted to pixels on
            // every draw.
            dividerPaint.setStrokeWidth(AndroidUtilities.dp(1));
            dividerPaint.setColor(0xffd9d9d9);
            canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), dividerPaint);
        }
    }

    public void setActionImage(int resId) {
        actionImage.setImageResource(resId);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setNeedDivider(boolean needDivider) {
        // Only stores the flag, with no redraw request, so the change appears the next time the
        // view draws.
        this.needDivider = needDivider;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
