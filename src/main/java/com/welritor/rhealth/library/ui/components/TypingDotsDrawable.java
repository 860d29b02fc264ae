/*
 * Animates by redrawing itself. While started, each draw picks the active dot from the time since
 * start and schedules the next invalidate a third of a cycle ahead. This loop runs until stop
 * clears the flag. The drawable needs a callback, such as a view it is set on, for invalidateSelf
 * and scheduleSelf to reach anything.
 */
package com.welritor.rhealth.library.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.welritor.android.AndroidUtilities;

/**
 * Three dots that grow in turn while started, to show that something is in progress.
 */
public class TypingDotsDrawable extends Drawable {

    /**
     * One full pass over the three dots, in milliseconds; each dot is large for 300 of them.
     */
    private static final long CYCLE = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private boolean started;

    public TypingDotsDrawable(int color) {
        paint.setColor(color);
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        started = true;
        invalidateSelf();
    }

    public void stop() {
        started = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // When stopped, phase is -1, which falls in no dot's window, so all three draw small.
        // Example: 1350 ms after start gives a phase of 450, inside dot 1's window of 300 to 600.
        long phase = started ? (SystemClock.uptimeMillis() - startTime) % CYCLE : -1;
        // Centred in the intrinsic 10 dp height from the top of the bounds, not in the bounds' own
        // height.
        int y = getBounds().top + getIntrinsicHeight() / 2;
        for (int i = 0; i < 3; i++) {
            boolean active = phase >= i * CYCLE / 3 && phase < (i + 1) * CYCLE / 3;
            float radius = AndroidUtilities.dp(active ? 2.5f : 1.5f);
            // The dots sit 3, 8 and 13 dp from the left edge of the bounds.
            canvas.drawCircle(getBounds().left + AndroidUtilities.dp(3 + i * 5), y, radius, paint);
        }
        if (started) {
            scheduleSelf(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            }, SystemClock.uptimeMillis() + CYCLE / 3);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(18);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(10);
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
        return PixelFormat.TRANSLUCENT;
    }
}
