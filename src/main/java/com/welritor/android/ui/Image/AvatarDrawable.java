/*
 * Fills a circle as large as the shorter side of the bounds allows and centres up to two
 * upper-case initials on it. setInfo derives the initials from a name and redraws. The circle
 * colour lives in circlePaint, so setInfo(name) keeps whatever colour was set before.
 */
package com.welritor.android.ui.Image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A person's initials in white on a coloured circle that fills the bounds.
 */
public class AvatarDrawable extends Drawable {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public AvatarDrawable() {
        // setColor also replaces the alpha, so setInfo(name, color) overrides an earlier setAlpha
        // on the circle.
        circlePaint.setColor(0xff5c9ee6);
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Keeps the colour set before.
     */
    public void setInfo(String name) {
        initials = initialsOf(name);
        invalidateSelf();
    }

    public void setInfo(String name, int color) {
        circlePaint.setColor(color);
        setInfo(name);
    }

    /**
     * The first letter of the first and of the last word: "Li Ming" gives "LM", "王芳" gives "王".
     */
    private static String initialsOf(String name) {
        if (name == null) {
            return "";
        }
        // Trimming first keeps leading spaces from giving an empty first word; an empty or blank
        // name splits into one empty word, so the result is "". For example, "  anna maria lee "
        // gives the words anna, maria and lee, and so "AL".
        String[] words = name.trim().split("\\s+");
        StringBuilder result = new StringBuilder();
        if (words[0].length() > 0) {
            // Code points, not chars, so a letter outside the basic plane is kept whole.
            result.appendCodePoint(words[0].codePointAt(0));
            if (words.length > 1) {
                result.appendCodePoint(words[words.length - 1].codePointAt(0));
            }
        }
        return result.toString().toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        if (initials.length() > 0) {
            // A 100x80 bound gives radius 40, so the text size is 32 for "LM" and 40 for "王".
            textPaint.setTextSize(radius * (initials.length() > 1 ? 0.8f : 1f));
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // until the glyph box is centred on the circle.
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
