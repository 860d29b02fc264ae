/*
 * A fixed 48dp row showing one centred, single-line, end-ellipsized string, with an optional
 * full-width line along the bottom. setValue sets the text and the divider flag together and turns
 * drawing on only when a divider is wanted. It also serves as the row view of the unit popup in
 * TitleTextInputCell.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class TextInfoCell extends FrameLayout {

    private TextView textView;
    /**
     * An instance field, unlike the static paint in the sibling cells, so init creates a new Paint
     * for every cell.
     */
    private Paint paint;
    private boolean needDivider;

    public TextInfoCell(Context context) {
        super(context);
        init(context);
    }

    public TextInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xde000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // Fills the cell, with 8dp side margins, so the gravity set above centres the text across
        // the whole row.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 8, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Spans the full width on the bottom pixel row. Height stays exactly dp(48) here, so
            // the line covers the last pixel of the content instead of adding one.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setValue(String value, boolean divider) {
        textView.setText(value);

        needDivider = divider;
        // onDraw runs only while a divider is requested.
        setWillNotDraw(!needDivider);
    }
}
