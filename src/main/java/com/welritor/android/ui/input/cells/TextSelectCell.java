/*
 * Draws one option of a single-choice list: a one-line, end-ellipsized label on the left and, at a
 * fixed spot on the right, a ring that gets a filled dot when checked, with an optional one-pixel
 * divider along the bottom. setValue stores the label, the checked state and the divider flag,
 * then asks for a redraw. onMeasure and onDraw both read the divider flag, so the height and the
 * circle's centre shift together by that one pixel.
 */
package com.welritor.android.ui.input.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A row of a single-choice list: the option's text, a filled circle on the right when it is the
 * chosen one (a hollow one otherwise), and an optional divider under it.
 */
public class TextSelectCell extends FrameLayout {

    private static final int CHECKED_COLOR = 0xff2196f3;
    private static final int UNCHECKED_COLOR = 0xffbdbdbd;

    private final TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean needDivider;

    public TextSelectCell(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the circle and the divider would never
        // appear.
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 56dp right margin keeps the label clear of the circle, whose centre sits 28dp from
        // the right edge.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 16, 0, 56, 0));
    }

    public void setValue(CharSequence text, boolean checked, boolean divider) {
        textView.setText(text);
        this.checked = checked;
        needDivider = divider;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 48dp plus one pixel for the divider, whatever height the parent
        // offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() - AndroidUtilities.dp(28);
        // Centres the circle in the part above the divider: with a divider and a height of 97
        // pixels, cy is (97 - 1) / 2 = 48.
        float cy = (getHeight() - (needDivider ? 1 : 0)) / 2f;
        // A 2dp ring of radius 9dp, in the checked or unchecked colour; the filled 5dp dot is
        // added only when checked.
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawCircle(cx, cy, AndroidUtilities.dp(9), paint);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, AndroidUtilities.dp(5), paint);
        }
        if (needDivider) {
            paint.setStrokeWidth(1);
            paint.setColor(0xffeeeeee);
            // The line is drawn on the last pixel row and starts 16dp in, where the label starts.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }
}
