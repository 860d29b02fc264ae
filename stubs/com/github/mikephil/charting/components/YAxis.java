// Stand-in for MPAndroidChart's YAxis (not served by any registry): a value axis on the left or
// right side, with an optional fixed minimum.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;
    private Float axisMinValue;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** The minimum that was set, or null when the data decides. */
    public Float getAxisMinValue() {
        return axisMinValue;
    }
}
