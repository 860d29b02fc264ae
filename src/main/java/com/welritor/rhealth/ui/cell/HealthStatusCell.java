/*
 * A fixed 48dp tall vertical cell with a centered icon over small text and a colored bar along its
 * bottom edge. setStatus sets the background color, tints the icon, sets the text and recolors the
 * bar. onDraw then paints the bar with the paint built in initView.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;

public class HealthStatusCell extends LinearLayout {

    /**
     * Paint for the bottom bar; it is created once per cell, and its color comes only from
     * setStatus.
     */
    private Paint chatPaint;
    private ImageView statusImage;
    private TextView StatusText;

    public HealthStatusCell(Context context) {
        super(context);
        initView(context);
    }

    public HealthStatusCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HealthStatusCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so the children exist before setStatus can be called.
     */
    public void initView(Context context) {
        if (chatPaint == null) {
            chatPaint = new Paint();
            chatPaint.setStyle(Paint.Style.FILL);
            chatPaint.setStrokeWidth(AndroidUtilities.dp(2));
        }

        this.setOrientation(VERTICAL);
        statusImage = new ImageView(context);
        StatusText = new TextView(context);
        StatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        StatusText.setTextColor(getResources().getColor(R.color.md_grey_700));
        statusImage.setImageResource(com.welritor.rhealth.xszk.R.drawable.ic_brightness_7_white_24dp);

        this.addView(statusImage, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
        this.addView(StatusText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 2, 0, 0));

        // Without this, LinearLayout skips onDraw and the bottom bar would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line is drawn 2dp above the bottom with a 2dp stroke, so the bar sits along the
        // bottom edge.
        canvas.drawLine(0, getHeight() - AndroidUtilities.dp(2), getWidth(), getHeight() - AndroidUtilities.dp(2), chatPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 48dp whatever the parent asks; width follows the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    /**
     * imgId is a color resource id used as a tint on the icon, not an image. bg and lineColor are
     * color values, not resource ids.
     */
    public void setStatus(int imgId, CharSequence text, int bg, int lineColor) {
        setBackgroundColor(bg);
        statusImage.setColorFilter(getResources().getColor(imgId));
        StatusText.setText(text);
        chatPaint.setColor(lineColor);
    }

}
