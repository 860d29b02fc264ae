/*
 * Adds to TextTipCell a 1px divider along the bottom, from the left padding to the right edge. It
 * is drawn only when the last setTextAndValue call asked for it. The paint is static and created
 * by the first instance.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welritor.rhealth.ui.cell.TextTipCell;

/**
 * The app's TextTipCell (a text over a smaller grey value) with an optional divider below.
 */
public class TextDetailSettingsCell extends TextTipCell {

    private static Paint paint;
    private boolean needDivider;

    public TextDetailSettingsCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        setTextAndValue(text, value);
        needDivider = divider;
        // Without a divider, setWillNotDraw(true) lets the view skip onDraw entirely; with one it
        // must be false, or the line never shows.
        setWillNotDraw(!divider);
    }
}
