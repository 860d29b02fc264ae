/*
 * Draws smoothed curves. listDatas holds groups, and item j of a group is drawn in the j-th of
 * count (7) equal slots, so every group's curves share the same slots. Each draw first computes
 * one vertical range from every value and every applicable standard value. Then, for each group
 * that has data, it draws the dashed standard line, the curves and one legend entry below the
 * plot. When every group is empty, it draws a dashed box with a message instead. Nothing draws
 * until data is supplied by setData, setDatas or addData.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.rhealth.library.util2.IdOffsets;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段曲线
 */
public class SegmentalCurve extends View {


    /**
     * Outer list is the groups; each inner list holds one item per slot.
     */
    private List<List<SegmentalCurveData>> listDatas;//所有数据
    private float maxValue;//Y轴最高点
    private float minValue;//Y轴最低点
    private float XScale;//X轴刻度

    private int width;
    private int height;
    private int XLength;
    private int YLength;
    private int XSegmentalLength;
    private int XPoint;
    private int YPoint;
    private float YScale;
    /**
     * Slot count; XSegmentalLength is the width divided by it.
     */
    private int count = 7;//X轴方向上固定显示7个数据

    /**
     * Gap used between the legend square, its text and the next entry.
     */
    private int blankSize = AndroidUtilities.dp(6);
    /**
     * Slot whose curve is drawn in its resource color; the other curves use the offset color.
     */
    private int index = 0;

    private boolean ifSetStandardLine = false;
    private String noDataInfo = "本周尚未测量";

    private boolean ifDrawLegend = true;

    public SegmentalCurve(Context context) {
        super(context);
    }

    /**
     * 画数据曲线线
     *
     * @param canvas     画板
     * @param paint      画笔
     * @param tempLeft   绘制原点
     * @param listSingle 该组数据中所有条目的数据集
     */

    private void drawCurveLine(Canvas canvas, Paint paint, float tempLeft, List<SegmentalCurveData> listSingle) {
        float startX;
        float startY;
        float endX;
        float endY;
        int size3 = listSingle.size();
        for (int j = 0; j < size3; j++) {//一个日期项，获取该项中属于同一条曲线的数据集合
            SegmentalCurveData single = listSingle.get(j);
            int size1 = single.size();
            // The item's color value is resolved as a color resource before being used.
            paint.setColor(index == j ? getResources().getColor(single.getColor()) : IdOffsets.offsetPrimary(getResources().getColor(single.getColor())));
            // A curve needs at least two points; an item with fewer draws nothing but still moves
            // on to the next slot.
            if (size1 > 1) {
                // Integer division, e.g. a 100 px slot with 3 values gives 33 px steps.
                XScale = XSegmentalLength / size1;
                Path path = new Path();
                Path lastPiecePath = new Path();
                int i = 1;
                int size2 = size1 - 1;
                // Draws the segments between points 0 to size-2; the last segment is drawn
                // separately so it ends at the slot's right edge. E.g. 4 values in a 100 px slot
                // give 0→25, 25→50, then 50→100.
                while (i < size2) {
                    startX = (i - 1) * XScale + tempLeft;
                    // Screen y counts down from YPoint by the value's height above minValue.
                    startY = YPoint - (single.getYValue(i - 1) - minValue) * YScale;
                    endX = i * XScale + tempLeft;
                    endY = YPoint - (single.getYValue(i) - minValue) * YScale;
                    // Both control points sit at the horizontal midpoint, so each segment leaves
                    // and meets its points flat.
                    float tempX = (startX + endX) / 2;
                    path.moveTo(startX, startY);
                    path.cubicTo(tempX, startY, tempX, endY, endX, endY);
                    i++;
                }
                canvas.drawPath(path, paint);

                startX = (single.size() - 2) * XScale + tempLeft;
                startY = YPoint - (single.getYValue(single.size() - 2) - minValue) * YScale;
                endX = XSegmentalLength + tempLeft;
                endY = YPoint - (single.getYValue(single.size() - 1) - minValue) * YScale;
                float tempX = (startX + endX) / 2;
                lastPiecePath.moveTo(startX, startY);
                lastPiecePath.cubicTo(tempX, startY, tempX, endY, endX, endY);
                canvas.drawPath(lastPiecePath, paint);
            }
            // Each item in the group takes the next slot.
            tempLeft += XSegmentalLength;
        }
    }

    private void drawEmptyView(Canvas canvas, Paint paint) {
        int blankSize2 = AndroidUtilities.dp(8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.md_blue_100));
        Path path = new Path();
        //设置虚线边坐标集合
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        // Dashed box inset 8 dp on the left, top and right, with its bottom at the plot baseline.
        canvas.drawRect(XPoint + blankSize2, blankSize2, XLength - blankSize2, YPoint, paint);
        canvas.drawPath(path, paint);
        // Clears the dash effect so later drawing with this paint is solid.
        paint.setPathEffect(null);
        //文字颜色
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AndroidUtilities.dp(20));
        // 获取字体测量属性的对象
        Paint.FontMetrics fm = paint.getFontMetrics();

        // 设置画笔的文本对齐方式
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is centered horizontally and placed near the middle between the box top and the
        // baseline.
        canvas.drawText(noDataInfo, XLength / 2, (blankSize2 + YPoint) / 2 + fm.descent, paint);
    }

    /**
     * 画图例
     *
     * @param canvas   画板
     * @param paint    画笔
     * @param tempLeft 图例绘制的起点
     * @param single   一个日期中一条曲线的数据
     */
    private float drawLegend(Canvas canvas, Paint paint, float tempLeft, SegmentalCurveData single) {
        // Returns 0 when legends are off.
        if (!ifDrawLegend) return 0;
        float textSize = single.getLegendTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        float legendSize = single.getLegendSize();
        //画文字
        // 获取一个测量字体属性的对象
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        String title = single.getTitle();
        // An item without a title adds no entry and returns the position unchanged.
        if (!TextUtils.isEmpty(title)) {
            paint.setColor(getResources().getColor(single.getColor()));
            tempLeft += blankSize;
            paint.setTextSize(textSize);
            // Legend square sits two gaps below the plot baseline, in the space initCoordinate
            // leaves under it.
            canvas.drawRect(tempLeft, YPoint + blankSize + blankSize, tempLeft + legendSize, YPoint + blankSize + blankSize + legendSize, paint);
            canvas.drawText(title, tempLeft + legendSize + blankSize, YPoint + blankSize + blankSize + (legendSize + textHeight) / 2 - fm.descent, paint);
            // Advances by an estimate of one text size per character instead of a measured width.
            tempLeft += legendSize + blankSize + title.length() * paint.getTextSize();
        }
        return tempLeft;
    }


    /**
     * 画标准线
     *
     * @param canvas     画板
     * @param paint      画笔
     * @param singleLine 一条曲线的数据
     */
    private void drawStandardLine(Canvas canvas, Paint paint, SegmentalCurveData singleLine) {

        // The flag is read from the item passed in, which onDraw takes as the first non-empty item
        // of the group.
        ifSetStandardLine = singleLine.isIfSetStandardLine();
        if (ifSetStandardLine) {
            float standardData = singleLine.getStandardData();
            if (standardData < minValue) {
                minValue = standardData;
            } else if (standardData > maxValue) {
                maxValue = standardData;
            }
            if (maxValue - minValue > 0) {
                YScale = YLength / (maxValue - minValue);
            } else if (maxValue - minValue == 0 && minValue != 0) {
                // With equal nonzero values, e.g. all 5 and YLength 200, YScale becomes 20 and the
                // points sit at the baseline.
                YScale = YLength / minValue / 2;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(IdOffsets.offsetPrimary(getResources().getColor(singleLine.getColor())));
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            // Converts the standard value to a pixel height above the baseline.
            standardData = (standardData - minValue) * YScale;
            Path path = new Path();
            // The line spans the full width, across every slot.
            path.moveTo(XPoint, YPoint - standardData);
            path.lineTo(XLength, YPoint - standardData);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }

    /**
     * 初始化坐标系
     */
    private void initCoordinate() {
        XPoint = 0;
        // With a legend, the plot ends at 80% of the height, e.g. 250 px gives a baseline at 200;
        // without one, a 2 dp margin remains.
        YPoint = ifDrawLegend ? height * 8 / 10 : height - AndroidUtilities.dp(2);
        XLength = width - XPoint;
        // Leaves a 2 dp margin at the top.
        YLength = YPoint - AndroidUtilities.dp(2);
        // Integer division, e.g. 1080 px / 7 gives 154 px slots and 2 px unused at the right.
        XSegmentalLength = XLength / count;
        YScale = YLength / 10;
        minValue = 0;
        List<Float> listMaxMinValue = new ArrayList<>();//最大最小值集合
        int size = listDatas.size();
        for (int i = 0; i < size; i++) {
            List<SegmentalCurveData> group = listDatas.get(i);
            int size1 = group.size();
            for (int i1 = 0; i1 < size1; i1++) {
                SegmentalCurveData item = group.get(i1);
                listMaxMinValue.addAll(item.getyValues());
                // The standard of a group that is drawn widens the range up front, so every
                // group shares one scale.
                if (item.size() > 0 && item.isIfSetStandardLine()) {
                    listMaxMinValue.add(item.getStandardData());
                }
            }
        }

        float left, right;
        int size1 = listMaxMinValue.size();
        // Ascending bubble sort, so the first entry is the minimum and the last the maximum.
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
            minValue = listMaxMinValue.get(0);
            maxValue = listMaxMinValue.get(listMaxMinValue.size() - 1);
        }
        if (maxValue - minValue > 0) {
            // Fits the range into the plot height, e.g. 60 to 100 with YLength 200 gives 5 px per
            // unit.
            YScale = YLength / (maxValue - minValue);
        } else if (maxValue - minValue == 0 && minValue != 0) {
            YScale = YLength / minValue / 2;
        }
    }

    public void addData(List<SegmentalCurveData> listData) {
        // Creates the list on first use; the new group is appended after any earlier ones.
        if (listDatas == null) {
            listDatas = new ArrayList<>();
        }
        listDatas.add(listData);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before drawing anything when no data has been supplied.
        if (listDatas == null) return;
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        width = canvas.getWidth();
        height = canvas.getHeight();
        // Must follow the size reads, since the coordinate system is built from them.
        initCoordinate();
        //绘制图形的初始位置
        float tempLeft = XPoint;
        SegmentalCurveData singleData;
        int size = listDatas.size();
        boolean ifDrawn = false;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                List<SegmentalCurveData> group = listDatas.get(i);
                singleData = null;
                boolean ifEmpty = true;
                // Finds the first item with values; if all are empty, singleData is left as the
                // last item.
                for (int j = 0; j < group.size(); j++) {
                    singleData = group.get(j);
                    if (singleData.size() > 0) {
                        ifEmpty = false;
                        break;
                    }
                }
                /*画空的时候*/

                if (singleData == null || ifEmpty) {
                    // Reached at the last group only while no group has drawn, i.e. when every
                    // group is empty.
                    if (i == size - 1 && !ifDrawn) {
                        drawEmptyView(canvas, paint);
                    }
                    continue;
                }
                /*画标准线*/
                drawStandardLine(canvas, paint, singleData);
                /*画数据曲线线*/

                drawCurveLine(canvas, paint, XPoint, group);
                ifDrawn = true;
                /*画图例*/
                tempLeft = drawLegend(canvas, paint, tempLeft, singleData);

            }

        }
    }

    /**
     * 设置当前日期索引
     *
     * @param index 当前日期索引
     */
    public void setCurrentStage(int index) {
        // Chooses the highlighted slot, and redraws.
        this.index = index;
        invalidate();
    }

    public void setData(List<SegmentalCurveData> listData) {
        if (listDatas == null) {
            listDatas = new ArrayList<>();
        }
        // Replaces every group with this single one; like setDatas and addData, it does not
        // redraw.
        listDatas.clear();
        listDatas.add(listData);

    }

    public void setDatas(List<List<SegmentalCurveData>> listDatas) {
        // Stores the list as given; later changes to it show on the next draw.
        this.listDatas = listDatas;
    }

    /**
     * @param ifDrawLegend 图例是否显示
     */
    public void setIfDrawLegend(boolean ifDrawLegend) {
        this.ifDrawLegend = ifDrawLegend;
    }

    /**
     * @param no_data_info 无数据时显示的提示信息
     */
    public void setNoDataInfo(String no_data_info) {
        this.noDataInfo = no_data_info;
    }


}
