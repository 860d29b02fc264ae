/*
 * Holds one bar group's values with a light and a deep color. SegmentalBarChart uses the light
 * color below the standard line and the deep color above it; both colors are 0 until set.
 */
package com.welritor.rhealth.ui.cell;

import java.util.List;

public class SegmentalBarChartData {

    private List<Float> yValues;//Y坐标集合
    private int lightColor;//浅色竖条颜色
    private int deepColor;//深色竖条颜色

    public SegmentalBarChartData(List<Float> yValues) {
        this.yValues = yValues;
    }

    public int getDeepColor() {
        return deepColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    /**
     * 得到单个Y坐标
     *
     * @param position 位置
     * @return Y坐标
     */
    public float getYValue(int position) {
        // The position must be within 0 to size() - 1, or the list throws.
        return yValues.get(position);
    }

    public List<Float> getYValues() {
        return yValues;
    }

    public void setDeepColor(int deepColor) {
        this.deepColor = deepColor;
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    /**
     * 得到数据集合的大小
     *
     * @return 数据集合的大小
     */
    public int size() {
        return yValues.size();
    }
}
