// Stand-in for MPAndroidChart's LineData (not served by any registry): line data sets, drawn
// against the x labels of the data that holds them.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super((List<String>) null);
    }
}
