/*
 * Draws text on a Canvas clipped to a given width by truncating it with a trailing ellipsis and
 * laying it out with StaticLayout. It also measures the height of one line.
 */
package com.welritor.rhealth.library.util2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextLayoutUtils {

    public static final StaticLayout createEllipsizedLayout(CharSequence text, TextPaint paint, float width, Layout.Alignment align) {
        CharSequence ellipsized = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
        // The text is ellipsized first, then the layout repeats the same end-ellipsis width so any
        // line wrap is also cut at width.
        return new StaticLayout(ellipsized, 0, ellipsized.length(), paint, (int) width, align, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, (int) width);
    }

    public static final void drawTextLayout(CharSequence text, Canvas canvas, TextPaint paint, float x, float y, float width, Layout.Alignment align) {
        // Saving before translating and restoring afterwards leaves the canvas transform as it
        // was, so x and y only move this text.
        final int restoreCount = canvas.save();
        canvas.translate(x, y);

        createEllipsizedLayout(text, paint, width, align).draw(canvas);
        canvas.restoreToCount(restoreCount);
    }


    public static float measureTextHeight(Paint textPaint, float minMeasure) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height. Ascent -10.2 and
        // descent 2.5 give 12.7, rounded up to 13, unless minMeasure is larger.
        return Math.max(minMeasure, (float) Math.ceil(metrics.descent - metrics.ascent));
    }
}
