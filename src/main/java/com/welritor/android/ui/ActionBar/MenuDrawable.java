/*
 * Draws three horizontal white 2dp lines around the centre of its bounds, and passes alpha and
 * colour filters to its paint.
 */
package com.welritor.android.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welritor.android.AndroidUtilities;

/**
 * Three white lines, the sign of a menu that opens, drawn in 24dp.
 */
public class MenuDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuDrawable() {
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Each line reaches 9dp either side of the centre, 18dp in all.
        float half = AndroidUtilities.dp(9);
        for (int i = -1; i <= 1; i++) {
            float y = cy + i * AndroidUtilities.dp(6);
            canvas.drawLine(cx - half, y, cx + half, y, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since only the strokes are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
