/*
 * Draws one value as a dot halfway across a padded plot, optionally against a dashed standard line
 * labelled on the right. When no value has been set, it draws a dashed box with a message instead.
 * Each onDraw recomputes the layout from the canvas size, then picks a vertical scale from the
 * value and the standard. Setters only store state for the next draw.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.ColorResources;
import com.welritor.rhealth.library.util2.IdOffsets;

import java.text.DecimalFormat;

public class SinglePointChart extends View {

    private float scaleY;
    private float originX;
    private float bottomY;
    private float plotWidth;
    private float plotHeight;

    private float height, width;
    private float pointSize;//数据点圆点大小

    /**
     * Stays null until setData is called, and while null onDraw shows the no-data box.
     */
    private Float value;
    private float padding;

    private int color;
    private Float standardValue;
    private float standardY;
    /**
     * True reserves the label's measured width on the right; false reserves four times the text
     * size, whatever the label.
     */
    private boolean wrap;
    private String noDataText;

    public SinglePointChart(Context context) {
        super(context);
        init();
    }

    public SinglePointChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SinglePointChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        pointSize = AndroidUtilities.dp(5f);
        padding = AndroidUtilities.dp(6f);
        color = getResources().getColor(ColorResources.md_blue_600);
        wrap = true;
        // Default message for the empty state; setNoDataInfo replaces it.
        noDataText = "暂无数据";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2f));
        height = canvas.getHeight();
        width = canvas.getWidth();
        layoutChart();

        if (value == null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(IdOffsets.offsetPrimary(color));
            paint.setPathEffect(new DashPathEffect(new float[]{5f, 5f, 5f, 5f}, 1));
            // The box's right edge is originX + plotWidth, i.e. width - padding.
            canvas.drawRect(originX, padding, originX + plotWidth, bottomY, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AndroidUtilities.dp(16f));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float txtYoffset = fontMetrics.descent;
            paint.setTextAlign(Paint.Align.CENTER);
            // CENTER alignment centres the text on originX + plotWidth / 2; adding the descent brings it
            // roughly to the box's vertical middle.
            canvas.drawText(noDataText, originX + plotWidth / 2, (padding + bottomY) / 2 + txtYoffset, paint);
            return;
        }

        // Without a standard, scaling by twice the value puts the dot at mid-height: bottomY -
        // value * plotHeight / (2 * value) = bottomY - plotHeight / 2. A zero value gives scaleY
        // 0, so the dot sits on bottomY.
        float valSpan = value * 2;
        scaleY = valSpan == 0 ? 0 : plotHeight / valSpan;

        if (standardValue != null) {
            // Up to twice the standard, the standard line sits at mid-height and the dot at or
            // below the top. Beyond that, the value itself fills the plot. Example: standard 5 and
            // value 8 give plotHeight / 10, so the dot is at 0.8 of the height; value 12 gives
            // plotHeight / 12 and the dot touches the top padding.
            if (value <= standardValue * 2) {
                scaleY = plotHeight / (standardValue * 2);
            } else {
                scaleY = plotHeight / (value);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(IdOffsets.offsetPrimary(color));
            paint.setTextSize(AndroidUtilities.dp(12f));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float txtYoffset = fontMetrics.descent;
            DecimalFormat format = new DecimalFormat("0.0");
            String stdText = format.format(standardValue);
            float txtWidth = wrap ? paint.measureText(stdText) : paint.getTextSize() * 4;
            // Shrinking plotWidth here also moves the dot, whose x is half of this narrowed width.
            plotWidth -= txtWidth;

            standardY = standardValue * scaleY;
            paint.setPathEffect(new DashPathEffect(new float[]{5f, 5f, 5f, 5f}, 1));
            Path pathStd = new Path();
            // The dashed line starts at x 0, not originX, and ends where the label column begins.
            pathStd.moveTo(0, bottomY - standardY);
            pathStd.lineTo(plotWidth, bottomY - standardY);
            canvas.drawPath(pathStd, paint);
            paint.setPathEffect(null);

            paint.setStyle(Paint.Style.FILL);
            // The label uses the paint's default left alignment, starting padding past the end of
            // the line.
            canvas.drawText(stdText, plotWidth + padding, bottomY - standardY + txtYoffset, paint);
            paint.setColor(Color.parseColor("#d9d9d9"));
            // A vertical rule at the narrowed plotWidth separates the plot from the label column,
            // running from bottomY to the top of the canvas.
            canvas.drawLine(plotWidth, bottomY, plotWidth, 0, paint);
        }

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(pointSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // x ignores originX, so the dot sits at half of plotWidth measured from the left edge.
        canvas.drawPoint(plotWidth / 2, bottomY - (value * scaleY), paint);
    }

    private void layoutChart() {
        originX = padding;
        bottomY = height - padding;
        plotWidth = width - padding - padding;
        plotHeight = bottomY - padding;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setData(float value) {
        this.value = value;
    }

    public void setNoDataInfo(String info) {
        this.noDataText = info;
    }

    /**
     * 设置标准值
     *
     * @param standardValue
     */
    public void setStandardData(float standardValue) {
        this.standardValue = standardValue;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setPointSize(float pointSize) {
        // Clamps to 1..10 before dp conversion, so the dot diameter stays between dp(1) and
        // dp(10).
        if (pointSize > 10) {
            pointSize = 10;
        } else if (pointSize < 1) {
            pointSize = 1;
        }
        this.pointSize = AndroidUtilities.dp(pointSize);
    }
}
