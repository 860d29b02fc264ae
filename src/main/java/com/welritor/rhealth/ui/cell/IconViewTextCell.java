/*
 * A 48dp row button with a tinted icon on the left and text beside it, plus an optional one-pixel
 * divider at the bottom. setText sets the content and decides whether the divider is drawn;
 * onMeasure adds 1dp of height when it is.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 带有文本的按钮Cell
 */
public class IconViewTextCell extends FrameLayout {

    public ImageView imageView;
    private TextView textView;
    /**
     * Shared by all instances and created lazily by the first constructor run; it holds the
     * divider color and a 1px stroke.
     */
    private static Paint paint;
    private boolean divide;

    public IconViewTextCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        textView = new TextView(context);
        textView.setTextSize(17);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        // The text starts 68dp from the left: a 16dp icon margin plus the 36dp icon plus a 16dp
        // gap.
        addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 68, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the divider is painted, and this flag gates it.
        if (divide) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: without a divider the height is exactly 48dp; with one it is 49dp, leaving room
        // for the line.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48 + (divide ? 1 : 0)), MeasureSpec.EXACTLY));
    }

    public void setText(int imgId, String text, boolean divide) {
        imageView.setImageResource(imgId);
        // Every icon is tinted with the theme primary color, whatever its own colors are.
        imageView.setColorFilter(getResources().getColor(com.welritor.rhealth.xszk.R.color.theme_primary));
        textView.setText(text);
        this.divide = divide;
        // Drawing is enabled only when a divider is wanted, so onDraw is skipped otherwise.
        setWillNotDraw(!divide);
    }

}
