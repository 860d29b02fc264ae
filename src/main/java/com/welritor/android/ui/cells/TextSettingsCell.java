/*
 * Lays out a row where the text takes all the space left over and the value sits at the right with
 * an 8dp gap. The value stays hidden until setTextAndValue shows it. Each setter rewrites the
 * texts and the divider flag. setDivider switches drawing on or off and asks for a new layout,
 * since the measured height depends on the flag.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A 48dp row: a text at the left, an optional value at the right, an optional divider below.
 */
public class TextSettingsCell extends LinearLayout {

    /**
     * Shared by every instance and made by the first constructor.
     */
    private static Paint paint;
    private final TextView textView;
    private final TextView valueTextView;
    private boolean needDivider;

    public TextSettingsCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the text whatever the value leaves, so a long text is cut
        // with an ellipsis rather than pushing the value out.
        addView(textView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff2f8cc9);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Starts GONE so that a row set only with setText keeps no empty slot or margin at the
        // right.
        valueTextView.setVisibility(GONE);
        addView(valueTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One extra pixel with a divider puts the line at height - 1 below the full 48dp row: at
        // density 2 that is 96px, or 97px with a divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text, boolean divider) {
        textView.setText(text);
        // Hidden again so that a value from an earlier setTextAndValue call does not linger.
        valueTextView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextAndValue(String text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(VISIBLE);
        setDivider(divider);
    }

    private void setDivider(boolean divider) {
        needDivider = divider;
        // A LinearLayout skips onDraw unless setWillNotDraw(false), so this turns divider drawing
        // on or off; requestLayout re-runs onMeasure for the one-pixel change in height.
        setWillNotDraw(!divider);
        requestLayout();
    }
}
