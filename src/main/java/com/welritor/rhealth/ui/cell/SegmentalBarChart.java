/*
 * Draws one bar group per SegmentalBarChartData, each in one of stageCount (7) equal-width slots
 * across the view. Each draw recomputes the scale from every value. The bottom edge is 19/20 of
 * the smaller of the lowest value and the standard value, so the shortest bar keeps some height. A
 * bar taller than the standard line is split into a light part below it and a deep part above it.
 * Only the group at the selected index uses its own colors; the others are grey. Nothing draws
 * until setData is called.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentalBarChart extends View {


    private float maxValue;//Y轴最高点
    private float minValue;//Y轴最低点
    private List<SegmentalBarChartData> datas;//数据

    private int bottomLineColor;//颜色
    private float lengendSize = 15;
    private float width;
    private float height;
    private float XLength;
    private float XSegmentalLength;
    private float YLength;
    private float XPoint;
    private float YPoint;
    private float YScale;
    private float XScale;
    /**
     * Number of equal slots across the width; each group advances one slot, so an eighth group
     * would start at the right edge.
     */
    private float stageCount = 7;
    private int index = 0;
    /**
     * Data value mapped to the bottom edge; every bar height is (value - cutValue) * YScale.
     */
    private float cutValue;//切割的位置
    private boolean ifSetStandardLine = false;
    private float standardLine;
    private float standardData;

    public SegmentalBarChart(Context context) {
        super(context);
    }

    /**
     * 初始化坐标系
     */
    private void initCoordinate() {
        XPoint = 0;
        YPoint = height;
        XLength = width - XPoint;
        YLength = height;
        // Slot width, e.g. 700 px wide gives 100 px per group.
        XSegmentalLength = XLength / stageCount;
        // Fallback scale, kept when there are no values or the range below is zero.
        YScale = YLength / 10;
        maxValue = 0;
        List<Float> listMaxMinValue = new ArrayList<>();//最大最小值集合
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            listMaxMinValue.addAll(datas.get(i).getYValues());
        }

        float left, right;
        int size1 = listMaxMinValue.size();
        // Ascending bubble sort over all values, so the first entry is the minimum and the last is
        // the maximum.
        for (int j = size1 - 1; j > 0; j--) {
            for (int i = 0; i < j; i++) {
                if (listMaxMinValue.get(i) > listMaxMinValue.get(i + 1)) {
                    left = listMaxMinValue.get(i);
                    right = listMaxMinValue.get(i + 1);
                    listMaxMinValue.set(i, right);
                    listMaxMinValue.set(i + 1, left);
                }
            }
        }

        if (listMaxMinValue.size() > 0) {
            maxValue = listMaxMinValue.get(listMaxMinValue.size() - 1);
            minValue = listMaxMinValue.get(0);
            // An unset standard is 0, so with positive values cutValue becomes 0 and bars are
            // measured from zero; a standard of 50 under a minimum of 60 gives 47.5.
            if (standardData < minValue) {
                cutValue = standardData / 20 * 19;
            } else {
                // E.g. minimum 60 gives cutValue 57; a standard above the maximum raises maxValue
                // so the standard line still fits in the height.
                cutValue = minValue / 20 * 19;
                if (standardData > maxValue) maxValue = standardData;
            }
            // Guards against division by zero when the range collapses.
            if (maxValue - cutValue != 0) {
                YScale = YLength / (maxValue - cutValue);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (datas == null) return;
        // Size is read from the canvas on every draw, and initCoordinate needs it, so it must run
        // after these two lines.
        width = canvas.getWidth();
        height = canvas.getHeight();

        float tempLeft = XPoint;
        float tempHeight = 0;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2.0f));
        Paint dashpaint = new Paint();
        dashpaint.setStyle(Paint.Style.STROKE);
        dashpaint.setAntiAlias(true);
        dashpaint.setStrokeWidth(AndroidUtilities.dp(2.0f));
        initCoordinate();

        // Pixel height of the standard line above the bottom, e.g. standard 80, cutValue 57 and
        // YScale 2 give 46 px.
        standardLine = (standardData - cutValue) * YScale;

        int size = datas.size();
        for (int i = 0; i < size; i++) {
            SegmentalBarChartData data = datas.get(i);
            int size1 = data.size();
            if (size1 > 0) {
                // Bars of a group share the slot equally, e.g. a 100 px slot with 4 values gives
                // 25 px bars.
                XScale = XSegmentalLength / size1;

                float tempLeft2 = tempLeft;
                for (int i1 = 0; i1 < size1; i1++) {

                    if (i == index) {
                        paint.setColor(data.getLightColor());
                    } else {
                        paint.setColor(Color.parseColor("#eeeeee"));
                    }
                    tempHeight = (data.getYValue(i1) - cutValue) * YScale;
                    // A bar at or below the standard line is drawn as one light rectangle.
                    if (tempHeight <= standardLine) {
                        canvas.drawRect(tempLeft2, YPoint - tempHeight, tempLeft2 + XScale, YPoint, paint);
                    } else {
                        // Clamps a standard line that fell below the bottom, so the light part is
                        // never drawn with negative height.
                        if (standardLine < 0) standardLine = 0;
                        canvas.drawRect(tempLeft2, YPoint - standardLine, tempLeft2 + XScale, YPoint, paint);//浅色
                        if (i == index) {
                            paint.setColor(data.getDeepColor());
                        } else {
                            paint.setColor(Color.parseColor("#cccccc"));
                        }
                        canvas.drawRect(tempLeft2, YPoint - tempHeight, tempLeft2 + XScale, YPoint - standardLine, paint);//深色
                    }
                    tempLeft2 += XScale;
                }

                // The standard line is drawn only across slots that have values, and only once
                // setStandardData has been called.
                if (ifSetStandardLine) {

                    dashpaint.setColor(getResources().getColor(R.color.md_red_100));
                    canvas.drawLine(tempLeft, YPoint - standardLine, tempLeft + XSegmentalLength, YPoint - standardLine, dashpaint);
                }
            } else {
                paint.setColor(Color.parseColor("#cccccc"));
                paint.setTextSize(AndroidUtilities.dp(10));
                Paint.FontMetrics fm = paint.getFontMetrics();
                float textHeight = fm.descent - fm.ascent;
                String noTestData = "未测量";
                float textWidth = paint.measureText(noTestData);
                // Centers the label horizontally in the slot, shifted 6 px left, and places it
                // about halfway down the view.
                canvas.drawText(noTestData, tempLeft + (XSegmentalLength - textWidth) / 2 - 6, (YPoint + textHeight) / 2 - fm.descent, paint);
            }
            tempLeft += XSegmentalLength;
        }

    }

    /**
     * 设置当前日期索引
     *
     * @param index 当前日期索引
     */
    public void setCurrentStage(int index) {
        // Chooses which group is drawn in its own colors, and redraws.
        this.index = index;
        invalidate();
    }

    public void setData(List<SegmentalBarChartData> datas) {
        // Stores the list as given and does not redraw; changes appear on the next draw.
        this.datas = datas;
    }

    public void setStandardData(float standardData) {
        // Any call, including one with 0, turns the standard line on.
        this.standardData = standardData;
        ifSetStandardLine = true;
    }

}
