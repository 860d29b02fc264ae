// Stand-in for MPAndroidChart's BarData (not served by any registry): x labels with bar data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData() {
        super((List<String>) null);
    }

    public BarData(List<String> xVals) {
        super(xVals);
    }

    public BarData(String[] xVals) {
        super(xVals);
    }

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals);
        for (BarDataSet set : dataSets) {
            addDataSet(set);
        }
    }
}
