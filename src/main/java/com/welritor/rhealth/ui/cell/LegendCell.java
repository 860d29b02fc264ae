/*
 * Draws one horizontal row of legend entries, each a small filled square followed by its text,
 * laid out left to right in onDraw. Each setter replaces one field and calls invalidate so the row
 * is redrawn.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;

public class LegendCell extends View {

    /**
     * Entries are colour resource ids that are resolved at draw time. When this array is
     * non-empty, it needs an entry for every text index.
     */
    private int[] legendColors = new int[0];
    private String[] legendTexts = new String[0];
    private float legendSize = AndroidUtilities.dp(8f);//方块大小
    private float legendTextSize = AndroidUtilities.dp(9f);//字体大小
    private float blankSize = AndroidUtilities.dp(6f);//间隔

    public LegendCell(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(legendTextSize);
        // Ascent is negative, so descent minus ascent is the full line height. The square is
        // centred within that height, and left and right serve as the square's top and bottom.
        float baseline = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        float left = (baseline - legendSize) / 2;
        float right = left + legendSize;
        float offset = 0;
        for (int i = 0; i < legendTexts.length; i++) {
            if (legendColors.length > 0) paint.setColor(getResources().getColor(legendColors[i]));//颜色
            canvas.drawRect(offset, left, offset + legendSize, right, paint);//方块
            // The y value works out to minus the ascent, which puts the top of the text at y = 0.
            canvas.drawText(legendTexts[i], offset + legendSize + blankSize, baseline - paint.getFontMetrics().descent, paint);//文字
            // Example: an 8dp square, 6dp gaps and 30dp of text move the next entry to 8 + 6 + 30
            // + 6 = 50dp further right.
            offset += legendSize + blankSize + paint.measureText(legendTexts[i]) + blankSize;
        }
    }

    public void setLegendColors(int[] legendColors) {
        this.legendColors = legendColors;
        invalidate();
    }

    public void setLegendTexts(String[] legendTexts) {
        this.legendTexts = legendTexts;
        invalidate();
    }

    public void setlegendSize(float legendSize) {
        this.legendSize = legendSize;
        invalidate();
    }

    public void setlegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
        invalidate();
    }
}
