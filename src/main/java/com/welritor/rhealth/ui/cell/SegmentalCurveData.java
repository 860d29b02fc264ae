/*
 * One curve's values, together with its color, legend title and sizes, and an optional standard
 * value. SegmentalCurve reads these when it scales the chart and draws the curve, the dashed
 * standard line and the legend. The constructor sets an 8 dp legend square, 9 dp legend text, an
 * empty title and no standard line.
 */
package com.welritor.rhealth.ui.cell;

import android.graphics.Color;

import com.welritor.android.AndroidUtilities;

import java.util.List;

public class SegmentalCurveData {

    private List<Float> yValues;//Y坐标集合
    private String title;//线名

    private int color;//颜色
    private float standardData;//标准线数据

    private int legendSize;
    private float legendTextSize;

    private boolean ifSetStandardLine;
    /**
     * 构造方法
     *
     * @param yValues   Y坐标集合
     */
    public SegmentalCurveData(List<Float> yValues) {
        this.yValues = yValues;
        this.color = Color.BLUE;

        this.legendSize = AndroidUtilities.dp(8);
        this.legendTextSize = AndroidUtilities.dp(9);
        // An empty title makes SegmentalCurve skip this curve's legend entry.
        this.title = "";

        this.ifSetStandardLine =false;

    }


    public int getColor() {
        return color;
    }

    public int getLegendSize() {
        return legendSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public float getStandardData() {
        return standardData;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 得到单个Y坐标
     *
     * @param position 位置
     * @return Y坐标
     */
    public float getYValue(int position) {
        return yValues.get(position);
    }

    public List<Float> getyValues() {
        return yValues;
    }

    public boolean isIfSetStandardLine() {
        return ifSetStandardLine;
    }

    /**
     * SegmentalCurve passes this value to getResources().getColor, so it is treated as a color
     * resource id.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setLegendSize(int legendSize) {
        this.legendSize = legendSize;
    }

    public void setLegendTextSize(float lengendTextSize) {
        this.legendTextSize = lengendTextSize;
    }

    public void setStandardData(float standardData) {

        // Any call, including one with 0, turns the standard line on.
        this.standardData = standardData;
        ifSetStandardLine = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setyValues(List<Float> yValues) {
        this.yValues = yValues;
    }

    /**
     * 得到数据集合的大小
     *
     * @return 数据集合的大小
     */
    public int size() {
        return yValues.size();
    }

    @Override
    public String toString() {
        // Gives the title, the size and the standard value joined by "===", followed by the
        // values.
        return title + "===" + size() + "===" + standardData + yValues.toString();
    }


}
