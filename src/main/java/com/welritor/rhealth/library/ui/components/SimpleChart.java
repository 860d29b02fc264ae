/*
 * Draws one or more series of values as smooth curves in one view, each with an optional dashed
 * reference line. Each onDraw recomputes everything from the canvas size: initCoordinate sets the
 * plot box, and initXScale takes the x step from the longest series and the range from all values.
 * initYScale then widens that range by each series' standard value, and a value v is drawn at y =
 * YPoint - (v - minValue) * YScale. The helpers share these fields and one Paint whose settings
 * carry over, so the call order in onDraw matters. When no series has values, a dashed box with
 * noDataInfo is drawn instead.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.ColorResources;
import com.welritor.rhealth.library.util2.IdOffsets;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SimpleChart extends View {

    /**
     * Pixel position of a drawn point, kept until drawBlankPoint paints a white centre over it.
     */
    private class ChartPoint {
        public float pointX;
        public float pointY;

        public ChartPoint(float pointX, float pointY) {
            this.pointX = pointX;
            this.pointY = pointY;
        }

    }

    // X，y轴的长度
    private int XLength;
    private int YLength;

    /**
     * Pixels per x step and pixels per unit of value, set again by initXScale and initYScale on
     * each draw.
     */
    private float XScale;
    private float YScale;

    // 图表左上角点的位置
    private int XPoint;
    // 图表左下角点的位置
    private int YPoint;

    // 高度和宽度
    private int width;
    private int height;

    /**
     * Margin of dp(8), used as the left inset, the bottom inset and the top edge of the plot area.
     */
    private int blankSize;

    /**
     * Ends of the plotted range, shared by all series; minValue maps to the bottom edge YPoint.
     */
    private float maxValue;
    private float minValue;

    // 标准线的位置
    private float standardLine;

    /**
     * Standard value of the series being drawn, loaded by initYScale.
     */
    private float standardData;

    private boolean ifSetStandardLine;

    /**
     * True when exactly one series is drawn; only then is the band above the standard line shaded.
     */
    private boolean ifOneDataLine;

    /**
     * Formats the standard label with one decimal, so 120 becomes 120.0.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * When false, no dots are drawn and curves use the series colour itself; defaults to false.
     */
    private boolean ifDrawPoint;

    // 记录点的位置
    private List<ChartPoint> points = new ArrayList<>();


    private String noDataInfo = "暂无数据";
    // 曲线的集合
    private List<SimpleChartData> chartDatas = new ArrayList<>();

    public SimpleChart(Context context) {
        super(context);

        ifOneDataLine = false;
        ifDrawPoint = false;
    }

    // 绘制静止的点
    private void drawBlankPoint(Canvas canvas, Paint paint) {
        // The list is cleared even when nothing is drawn, so positions never carry over into the
        // next frame.
        if (!ifDrawPoint) {
            points.clear();
            return;
        }

        // A white dp(4) dot drawn after all curves sits inside each dp(8) coloured dot, leaving a
        // coloured ring above the lines.
        paint.setStrokeWidth(AndroidUtilities.dp(4));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (ChartPoint point : points) {
            canvas.drawPoint(point.pointX, point.pointY, paint);
        }
        points.clear();
    }

    // 绘制线
    private void drawLine(SimpleChartData data, Paint paint, Canvas canvas) {
        float nextX = 0;
        float nextY = 0;
        float currentX = 0;
        float currentY = 0;

        Path path = new Path();

        for (int i = 1; i < data.size(); i++) {
            // Segment i runs from value i-1 to value i, XScale apart from the left edge XPoint.
            // With minValue 0, YScale 2 and a value of 25, the point lies 50 px above YPoint.
            currentX = XPoint + (i - 1) * XScale;
            currentY = YPoint - (data.getYValue(i - 1) - minValue) * YScale;
            nextX = XPoint + i * XScale;
            nextY = YPoint - (data.getYValue(i) - minValue) * YScale;

            // 绘制贝塞尔曲线
            float midX = (currentX + nextX) / 2;
            // Both control points sit at the middle x, the first at the start height and the
            // second at the end height, so each segment leaves and enters level.
            float midY = currentY;
            path.moveTo(currentX, currentY);
            path.cubicTo(midX, midY, midX, nextY, nextX, nextY);

            // 画点
            drawPoint(currentX, currentY, getResources().getColor(data.getColor()),
                    paint, canvas);
            // 记录点的位置
            points.add(new ChartPoint((int) currentX, (int) currentY));
        }

        // 画点
        drawPoint(nextX, nextY,
                getResources().getColor(data.getColor()), paint, canvas);
        // 记录点的位置
        points.add(new ChartPoint((int) nextX, (int) nextY));

        // 画线
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStyle(Paint.Style.STROKE);
        // When dots are shown, the curve uses the offsetSecondary shade of the series colour.
        if (ifDrawPoint) {
            paint.setColor(IdOffsets
                    .offsetSecondary(getResources().getColor(data.getColor())));
        } else {
            paint.setColor(getResources().getColor(data.getColor()));
        }

        // The path is stroked once, after this series' dots, so the curve lies over them.
        canvas.drawPath(path, paint);
    }

    private void drawNoDataView(Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(ColorResources.md_blue_100));
        paint.setPathEffect(new DashPathEffect(
                new float[]{5, 5, 5, 5}, 1));

        // XLength works as the right edge x coordinate, not as a width, so the box spans from
        // XPoint to XLength and from blankSize down to YPoint.
        canvas.drawRect(XPoint, blankSize, XLength, YPoint, paint);

        paint.setColor(getResources().getColor(ColorResources.md_blue_100));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AndroidUtilities.dp(20));

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred on x = XLength / 2 and moved down by the descent from the box's
        // vertical middle.
        canvas.drawText(noDataInfo, XLength / 2,
                (blankSize + YPoint) / 2 + fontMetrics.descent,
                paint);
    }

    // 绘制点
    private void drawPoint(float currentX, float currentY, int color,
                           Paint paint, Canvas canvas) {
        if (!ifDrawPoint) {
            return;
        }

        paint.setColor(color);
        // A round cap on a dp(8) stroke draws the point as a filled circle dp(8) across.
        paint.setStrokeWidth(AndroidUtilities.dp(8));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoint(currentX, currentY, paint);
    }

    private void drawStandardLine(Canvas canvas, Paint paint,
                                  SimpleChartData data) {
        if (!ifSetStandardLine) {
            return;
        }

        // Pixel height of the standard value above the bottom edge, using the same mapping as the
        // curves.
        standardLine = (standardData - minValue) * YScale;

        // 画背景颜色
        if (ifOneDataLine) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFEF1ED);
            // Shades the band from the top of the plot down to the standard line.
            canvas.drawRect(XPoint, blankSize, XLength, YPoint - standardLine,
                    paint);
        }

        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setTextSize(AndroidUtilities.dp(12));
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        float offset = paint.getFontMetrics().descent;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(IdOffsets
                .offsetPrimary(getResources().getColor(data.getColor())));
        paint.setPathEffect(new DashPathEffect(
                new float[]{5, 5, 5, 5}, 1));

        Path path = new Path();
        path.moveTo(XPoint, YPoint - standardLine);
        path.lineTo(XLength, YPoint - standardLine);
        canvas.drawPath(path, paint);

        // Clears the dash so the shared paint does not dash the label, the grey edge or the curve
        // drawn next.
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        // The paint keeps its default left alignment here, so the label starts at XLength +
        // blankSize / 2, in the space right of the plot.
        canvas.drawText(decimalFormat.format(standardData), XLength
                        + blankSize / 2, YPoint - standardLine + offset,
                paint);

        //绘制右侧灰色线
        paint.setColor(Color.parseColor("#d9d9d9"));
        // Grey vertical line at the right edge of the plot, drawn only when a standard line is
        // set.
        canvas.drawLine(XLength, YPoint, XLength, blankSize, paint);

    }

    private void initCoordinate(Canvas canvas) {
        // Sizes come from the canvas on every draw, so the layout follows the view's current size.
        height = canvas.getHeight();
        width = canvas.getWidth();

        blankSize = AndroidUtilities.dp(8);
        XPoint = blankSize;
        YPoint = height - blankSize;
        // Right edge of the plot: 90% of the width, less the left margin and dp(12), keeping the
        // standard label's area to its right. At width 1000 with dp(8) = 16 and dp(12) = 24, this
        // gives 900 - 16 - 24 = 860.
        XLength = width * 9 / 10 - XPoint - AndroidUtilities.dp(12);
        YLength = YPoint - blankSize;
    }

    /**
     * Sets the x step from the longest series and sets minValue and maxValue to the smallest and
     * largest value in all series.
     */
    private void initXScale(List<SimpleChartData> datas) {
        // Integer division fallback. initYScale replaces it whenever the range is positive, or
        // zero with a nonzero minimum.
        YScale = YLength / 10;

        minValue = 0f;
        maxValue = 0f;

        List<Float> allValues = new ArrayList<>();

        int maxSize = 0;
        for (int i = 0; i < datas.size(); i++) {
            SimpleChartData data = datas.get(i);

            allValues.addAll(data.getyValues());

            if (data.size() > maxSize) {
                maxSize = data.size();
            }
        }

        // Integer division with at least 8 slots: XLength 860 gives 107 for up to 8 values and 43
        // for 20 values.
        XScale = maxSize > 8 ? XLength / maxSize : XLength / 8;

        // 冒泡排序获取最小值和最大值
        for (int i = allValues.size() - 1; i > 0; i--) {
            // Each outer pass moves the largest remaining value to index i; for 3, 1, 2 the list
            // ends as 1, 2, 3.
            for (int j = 0; j < i; j++) {
                float current = allValues.get(j);
                float next = allValues.get(j + 1);
                if (next < current) {
                    allValues.set(j, next);
                    allValues.set(j + 1, current);
                }
            }
        }

        // If every series is empty, the range stays 0 to 0.
        if (allValues.size() > 0) {
            minValue = allValues.get(0);
            maxValue = allValues.get(allValues.size() - 1);
        }
    }

    /**
     * minValue and maxValue are shared by all series and widened in place. Each series'
     * standardData widens the shared range. This happens even without a standard line,
     * so the default 0 is pulled into range.
     */
    private void initYScale(SimpleChartData data) {
        standardData = data.getStandardData();
        ifSetStandardLine = data.isIfSetStandardLine();

        // 判断标准线的数据是否在最大和最小之间
        if (standardData < minValue) {
            minValue = standardData;
        } else if (standardData > maxValue) {
            maxValue = standardData;
        }

        // Values 2 to 6 with the default standard 0 give the range 0 to 6 and YScale = YLength /
        // 6.
        float divideValues = maxValue - minValue;

        if (divideValues > 0) {
            YScale = YLength / divideValues;
        } else if (divideValues == 0 && minValue != 0) {
            // A flat series of 5s with standard 5 gives YScale = YLength / 5 / 2, and every value
            // maps to YPoint because value - minValue is 0.
            YScale = YLength / minValue / 2;
        }
    }

    /**
     * 动态添加数据
     */
    public void addData(SimpleChartData data) {
        // A list set to null through setData(List) is replaced by a new one here.
        if (chartDatas == null) {
            chartDatas = new ArrayList<>();
        }
        chartDatas.add(data);
        // invalidate schedules onDraw, which rebuilds all scales from the data.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null series list draws nothing, not even the placeholder.
        if (chartDatas == null) {
            return;
        }

        super.onDraw(canvas);
        initCoordinate(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeJoin(Paint.Join.ROUND);

        int num = chartDatas.size();

        // This is recomputed on every draw, so adding a second series turns the shading off.
        ifOneDataLine = num == 1;

        if (num > 0) {
            initXScale(chartDatas);

            // Counts series with no values; the placeholder appears only when every series is
            // empty.
            int blankData = 0;
            // The first pass only widens the shared range by every standard value, so all curves
            // use the final scale.
            for (int i = 0; i < num; i++) {
                initYScale(chartDatas.get(i));
            }
            // 绘制曲线
            for (int i = 0; i < num; i++) {
                SimpleChartData data = chartDatas.get(i);

                // Reloads this series' standard value and flag for drawStandardLine; the range is
                // already final, so the scale does not change.
                initYScale(data);

                if (data.size() > 0) {
                    // 绘制标准线
                    drawStandardLine(canvas, paint, data);

                    if (data.size() > 1) {
                        // 画线
                        drawLine(data, paint, canvas);
                    } else {
                        // A single value is drawn as a dot at the left edge, and its position is
                        // still recorded for the white centre.
                        float pointX = XPoint;
                        float pointY = YPoint - (data.getYValue(0) - minValue)
                                * YScale;
                        // 画点
                        drawPoint(pointX, pointY,
                                getResources().getColor(data.getColor()),
                                paint, canvas);

                        points.add(new ChartPoint(pointX, pointY));
                    }
                } else {
                    blankData++;
                }
            }

            // White centres go on last, over every series' curve.
            if (blankData < num) {
                drawBlankPoint(canvas, paint);
            } else {
                drawNoDataView(paint, canvas);
            }
        } else {
            drawNoDataView(paint, canvas);
        }
    }

    /**
     * 给图表赋值
     */
    public void setData(SimpleChartData data) {
        if (chartDatas == null) {
            chartDatas = new ArrayList<>();
        }
        // Any earlier series are dropped in favour of this one.
        chartDatas.clear();
        chartDatas.add(data);
        invalidate();
    }

    /**
     * 给图表赋值
     */
    public void setData(List<SimpleChartData> chartDatas) {
        // Keeps the caller's list itself, so later changes to it appear on the next draw; null
        // leaves the chart blank.
        this.chartDatas = chartDatas;
        invalidate();
    }

    /**
     * 动态设置是否显示点
     */
    public void setIfDrawPoint(boolean ifDrawPoint) {
        // This does not invalidate; the change appears on the next draw.
        this.ifDrawPoint = ifDrawPoint;
    }

    public void setNoDataInfo(String noDataInfo) {
        this.noDataInfo = noDataInfo;
    }
}
