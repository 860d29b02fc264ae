/*
 * Fixes its height at 12dp on a light grey background, with a 1px darker line at its top and
 * bottom edges; one static paint serves every instance.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * A 12dp grey gap between two sections of a list, with a line along each edge.
 */
public class ShadowSectionCell extends View {

    private static Paint paint;

    public ShadowSectionCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setBackgroundColor(0xfff0f0f0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY overrides any height the parent offers; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(12), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        // At height - 1 so the bottom line stays inside the view's bounds.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }
}
