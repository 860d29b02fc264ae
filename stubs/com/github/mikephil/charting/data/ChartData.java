// Stand-in for MPAndroidChart's ChartData (not served by any registry): the x labels and the data
// sets that a chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final List<T> dataSets = new ArrayList<>();

    public ChartData(List<String> xVals) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
    }

    public ChartData(String[] xVals) {
        this(xVals != null ? Arrays.asList(xVals) : null);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(T set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** Every set this data draws (a combined data gathers those of its parts). */
    public List<DataSet<? extends Entry>> getAllDataSets() {
        return new ArrayList<DataSet<? extends Entry>>(dataSets);
    }

    /** Number of x slots: the labels, or more when an entry lies beyond the last label. */
    public int getXCount() {
        int count = xVals.size();
        for (DataSet<? extends Entry> set : getAllDataSets()) {
            for (Entry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    public int getEntryCount() {
        int count = 0;
        for (DataSet<? extends Entry> set : getAllDataSets()) {
            count += set.getEntries().size();
        }
        return count;
    }
}
