/*
 * Holds one series' y values and the settings SimpleChart draws it with. Both constructors keep
 * the given list itself and then apply defaults through init. setStandardData stores the reference
 * value and also turns the standard line on, so the line is never shown without a chosen value.
 */
package com.welritor.rhealth.library.ui.components;

import com.welritor.rhealth.library.ColorResources;

import java.util.List;

//图表需要的数据
public class SimpleChartData {
    //线的颜色
    private int color;

    //图例的大小
    private int legendSize;

    //图例文字的大小
    private float legendTextSize;

    //线的标题
    private String title;

    //标准参数
    private float standardData;

    //是否要设置标准线
    private boolean ifSetStandardLine;

    //Y轴数据
    private List<Float> yValues;

    public SimpleChartData(List<Float> yValues) {
        this.yValues = yValues;

        init();
    }

    public SimpleChartData(List<Float> yValues, String title) {
        this.yValues = yValues;
        this.title = title;

        init();
    }

    private void init() {
        // This is a colour resource id, not a colour value; SimpleChart resolves it through
        // getResources().getColor.
        color = ColorResources.md_blue_600;
        legendSize = 8;
        legendTextSize = 9;
        ifSetStandardLine = false;
        // SimpleChart still widens its range to include this default of 0, even when no standard
        // line is set.
        standardData = 0;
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

    public Float getYValue(int index) {
        // Returns the boxed value; a null entry fails once SimpleChart does arithmetic with it.
        return yValues.get(index);
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<Float> getyValues() {
        return yValues;
    }

    public boolean isIfSetStandardLine() {
        return ifSetStandardLine;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLegendSize(int legendSize) {
        this.legendSize = legendSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public void setStandardData(float standardData) {
        this.standardData = standardData;

        ifSetStandardLine = true;
    }

    public int size() {
        return yValues.size();
    }
}
