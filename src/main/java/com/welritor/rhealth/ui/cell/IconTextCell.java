/*
 * A horizontal row with a 36dp CloudImageView and a text view, with a thin divider along the
 * bottom. The icon comes either from a local drawable or from an image path loaded with rounding
 * and a placeholder, depending on which setIconAndText overload is used.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SimpleTextView;
import com.welritor.images.ui.CloudImageView;

public class IconTextCell extends LinearLayout {

    private CloudImageView imgView;
    private SimpleTextView textView;

    public IconTextCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        imgView = new CloudImageView(context);
        imgView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imgView, LayoutHelper.createLinear(36, 36, 16, 8, 16, 8));

        textView = new SimpleTextView(context);
        textView.setTextSize(17);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.LEFT);
        addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 20, Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

        // Enables onDraw so the divider gets painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is built on each draw; the divider uses a 1dp stroke in the list divider
        // color along the bottom edge.
        Paint paint = new Paint();
        paint.setStrokeWidth(AndroidUtilities.dp(1));
        paint.setColor(getResources().getColor(R.color.list_dropdown_divider_color));
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
    }

    /**
     * Only sets the image; rounding or a placeholder applied earlier by the path overload stays on
     * the view.
     */
    public void setIconAndText(int iconId, String text) {
        imgView.setImageResource(iconId);
        textView.setText(text);
    }

    public void setIconAndText(String imagePath, String text) {
        // Rounding and a placeholder are set before the path, so the placeholder is in place while
        // the image loads.
        imgView.setRound(AndroidUtilities.dp(56));
        imgView.setPlaceholderImage(getResources().getDrawable(com.welritor.rhealth.xszk.R.drawable.avatar_man1));
        imgView.setImagePath(imagePath);
        textView.setText(text);
    }
}
