package com.welritor.images.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.images.CloudImagesManager;

/**
 * An ImageView that shows the image at a file path or http(s) URL, loaded off the main thread,
 * with a placeholder until it arrives, or when there is none, and optionally rounded corners.
 */
public class CloudImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private Drawable placeholder;
    private String imagePath;
    private boolean showingImage;
    private int roundRadius;

    public CloudImageView(Context context) {
        super(context);
    }

    public CloudImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CloudImageView create(Context context) {
        return new CloudImageView(context);
    }

    public static CloudImageView create(Context context, AvatarDrawable placeholder) {
        CloudImageView view = new CloudImageView(context);
        view.setPlaceholderImage(placeholder);
        return view;
    }

    /**
     * Shown at once unless an image is showing.
     */
    public void setPlaceholderImage(Drawable drawable) {
        placeholder = drawable;
        if (!showingImage) {
            super.setImageDrawable(drawable);
        }
    }

    /**
     * An empty path shows the placeholder. Only the latest path's image is shown.
     */
    public void setImagePath(String path) {
        imagePath = path;
        showingImage = false;
        if (TextUtils.isEmpty(path)) {
            super.setImageDrawable(placeholder);
            return;
        }
        Bitmap cached = CloudImagesManager.getInstance().getCached(path);
        if (cached != null) {
            showingImage = true;
            super.setImageBitmap(cached);
            return;
        }
        super.setImageDrawable(placeholder);
        CloudImagesManager.getInstance().load(path, new CloudImagesManager.Callback() {
            @Override
            public void onLoaded(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(imagePath)) {
                    showingImage = true;
                    CloudImageView.super.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * A resource replaces the image of any path still loading.
     */
    @Override
    public void setImageResource(int resId) {
        imagePath = null;
        showingImage = true;
        super.setImageResource(resId);
    }

    /**
     * Corner radius in pixels; half the size or more makes a circle.
     */
    public void setRound(int radius) {
        roundRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = Math.min(roundRadius, Math.min(rect.width(), rect.height()) / 2);
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
