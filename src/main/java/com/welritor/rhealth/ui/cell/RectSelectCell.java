/*
 * A 32dp-high tile that fills with one colour when selected and a light grey otherwise, with white
 * text centred on top. Both Paint objects are static, so all instances share them. init builds
 * them only on the first construction. draw sets the fill colour right before use, so each tile
 * still gets its own colour.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.xszk.R;

public class RectSelectCell extends View {

    private static Paint paint, fontPaint;
    private String text = "";
    private boolean selected;

    public RectSelectCell(Context context) {
        super(context);
        init();
    }

    public RectSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectSelectCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (paint == null) {
            paint = new Paint();
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        if (fontPaint == null) {
            fontPaint = new Paint();
            new DisplayMetrics();
            // The text size scales with display density only, not with the user's font scale. It
            // is computed once, from the first instance's resources.
            float scaledDensity = getResources().getDisplayMetrics().density;
            fontPaint.setTextSize(12 * scaledDensity);
            fontPaint.setColor(Color.WHITE);
            fontPaint.setDither(true);
            fontPaint.setStyle(Paint.Style.STROKE);
            fontPaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The colour is chosen on every draw because the shared paint may still hold another
        // tile's colour.
        int color = selected ? getResources().getColor(R.color.text_primary) : Color.parseColor("#F0F0F0");
        paint.setColor(color);
        float fontHeight = fontPaint.getFontMetrics().ascent + fontPaint.getFontMetrics().descent;
        float textWidth = fontPaint.measureText(text);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        // ascent is negative and larger than descent, so this sum is negative and subtracting half
        // of it moves the baseline down to centre the text vertically.
        canvas.drawText(text, (canvas.getWidth() - textWidth) / 2, (canvas.getHeight() - fontHeight) / 2, fontPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to exactly 32dp; only the width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32f), MeasureSpec.EXACTLY));
    }

    /**
     * Stores the state in this class's own field, which draw reads, and schedules a redraw.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * The text width is measured on every draw, so new text of any length is re-centred.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
