package com.welritor.android.ui.Image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws one drawable centred in the view, at a set size or filling the view, its corners rounded
 * by a set radius.
 */
public class BackupImageView extends View {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private Drawable drawable;
    private int roundRadius;
    private int imageWidth = -1;
    private int imageHeight = -1;

    public BackupImageView(Context context) {
        super(context);
    }

    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /**
     * Radius in pixels.
     */
    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    /**
     * Size of the drawn image in pixels; the view's own size stays as laid out.
     */
    public void setSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int w = imageWidth > 0 ? imageWidth : getWidth();
        int h = imageHeight > 0 ? imageHeight : getHeight();
        int x = (getWidth() - w) / 2;
        int y = (getHeight() - h) / 2;
        drawable.setBounds(x, y, x + w, y + h);
        canvas.save();
        if (roundRadius > 0) {
            rect.set(x, y, x + w, y + h);
            clipPath.reset();
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        drawable.draw(canvas);
        canvas.restore();
    }
}
