// Stand-in for MPAndroidChart's Highlight (not served by any registry): which entry is selected,
// by x index and data set.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    /** Index among the chart data's getAllDataSets(). */
    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
