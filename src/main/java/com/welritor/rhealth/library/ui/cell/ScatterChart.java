/*
 * Draws a list of float values as dots in a padded plot area, with an optional dashed reference
 * line for a standard value labelled on the right. Each onDraw reads the canvas size and lets
 * computeScale lay out the plot. computeScale also sorts the values ascending in place, so the
 * caller's list is reordered and dots appear in rank order, not input order. onDraw then widens
 * the value range to include the standard, derives the vertical scale and draws. Setters only
 * store values, which take effect on the next draw.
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
import java.util.List;

/**
 * 散点图
 */
public class ScatterChart extends View {
    /**
     * Pixels per value unit. A value's y is bottomY - (value - minValue) * scaleY, so minValue
     * sits on bottomY.
     */
    private float scaleY;
    /**
     * Horizontal gap between consecutive dots, starting from originX.
     */
    private float stepX;
    private float originX;
    private float bottomY;
    private float plotWidth;
    private float plotHeight;

    private float minValue;
    private float maxValue;
    private float height, width;
    private float pointSize;//数据点圆点大小

    private List<Float> values;
    private float padding;

    private int color;
    private Float standardValue;
    private float standardY;

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pointSize = AndroidUtilities.dp(5f);
        padding = AndroidUtilities.dp(6f);
        color = getResources().getColor(ColorResources.md_blue_600);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty or null list draws nothing, so later steps can assume minValue and maxValue
        // come from real data.
        if (values == null || values.size() == 0)
            return;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2f));
        height = canvas.getHeight();
        width = canvas.getWidth();
        computeScale();

        // A standard outside the data range stretches that range so the dashed line stays inside
        // the plot; e.g. data 2..6 with standard 8 gives a range of 2..8.
        if (standardValue != null) {
            if (standardValue < minValue) {
                minValue = standardValue;
            } else if (standardValue > maxValue) {
                maxValue = standardValue;
            }
        }

        float valSpan = maxValue - minValue;
        // Example: plotHeight 176 and values 2..6 give scaleY 44, so 6 lands at bottomY - 176, the
        // top padding. When all values are equal and nonzero, the divisor becomes twice that
        // value. When they are all zero, scaleY keeps the plotHeight / 10 from computeScale.
        // Either way equal values give value - minValue = 0 and sit on bottomY.
        if (valSpan > 0) {
            scaleY = plotHeight / valSpan;
        } else if (valSpan == 0 && minValue != 0) {
            scaleY = plotHeight / (minValue * 2);
        }

        //是否绘制标准值虚线
        if (standardValue != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(IdOffsets.offsetPrimary(color));
            paint.setTextSize(AndroidUtilities.dp(12));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float txtYoffset = fontMetrics.descent;
            DecimalFormat format = new DecimalFormat("0.0");
            String stdText = format.format(standardValue);
            float txtWidth = paint.measureText(stdText);
            // Narrowing plotWidth reserves room on the right for the label; the dashed line and
            // the grey rule stop at the narrowed width.
            plotWidth -= txtWidth;

            standardY = (standardValue - minValue) * scaleY;
            paint.setPathEffect(new DashPathEffect(new float[]{5f, 5f, 5f, 5f}, 1));
            Path pathStd = new Path();
            pathStd.moveTo(0, bottomY - standardY);
            pathStd.lineTo(plotWidth, bottomY - standardY);
            canvas.drawPath(pathStd, paint);
            paint.setPathEffect(null);

            paint.setStyle(Paint.Style.FILL);
            // The label starts padding beyond the line's end, and adding the descent shifts its
            // baseline so the text sits roughly centred on the line.
            canvas.drawText(stdText, plotWidth + padding, bottomY - standardY + txtYoffset, paint);

            paint.setColor(Color.parseColor("#d9d9d9"));
            canvas.drawLine(plotWidth, bottomY, plotWidth, 0, paint);
        }

        //计算x轴轴间距
        int size = values.size();
        // Up to ten values keep the plotWidth / 10 spacing that computeScale took before the label
        // narrowed the width. More than ten are spread over the narrowed width, e.g. 20 values
        // over 300 px give 15 px each.
        if (size > 10) {
            stepX = plotWidth / size;
        }

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // With a round cap, drawPoint renders a filled circle whose diameter is the stroke width,
        // so pointSize is the dot diameter.
        paint.setStrokeWidth(pointSize);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < values.size(); ++i) {
            canvas.drawPoint(originX + (i * stepX), bottomY - (values.get(i) - minValue) * scaleY, paint);
        }
    }

    /**
     * Resets the layout to the padded canvas and defaults both scales to a tenth of the plot. It
     * then bubble-sorts the list in place, after which the first and last elements give the
     * minimum and maximum.
     */
    private void computeScale() {
        originX = padding;
        bottomY = height - padding;
        plotWidth = width - padding - padding;
        plotHeight = bottomY - padding;
        stepX = plotWidth / 10;
        scaleY = plotHeight / 10;

        minValue = 0;
        maxValue = 0;

        int itemCnt = values.size();
        //气泡排序
        for (int i = itemCnt - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                float first = values.get(j);
                float second = values.get(j + 1);
                if (second < first) {
                    values.set(j, second);
                    values.set(j + 1, first);
                }
            }
        }

        if (itemCnt > 0) {
            minValue = values.get(0);
            maxValue = values.get(itemCnt - 1);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setData(List<Float> values) {
        this.values = values;
    }

    /**
     * 设置标准值
     *
     * @param standardValue
     */
    public void setStandardData(float standardValue) {
        this.standardValue = standardValue;
    }

    public void setPointSize(float pointSize) {
        // Clamps to 1..10 before dp conversion, e.g. 20 becomes dp(10) and 0.5 becomes dp(1).
        if (pointSize > 10) {
            pointSize = 10;
        } else if (pointSize < 1) {
            pointSize = 1;
        }
        this.pointSize = AndroidUtilities.dp(pointSize);
    }
}
