// Stand-in for MPAndroidChart's BarLineChartBase (not served by any registry): lays out a chart with
// a left and a right value axis, x labels, grid, border and legend, and draws bar and line data
// sets in it. It neither drags nor zooms.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every draw works out the plotting area and both axis ranges again from the data alone. Unlike
 * MPAndroidChart there is no viewport matrix, so x index i always maps to the slot from
 * content.left + i * slotWidth() to the start of the next slot, both when drawing and when a tap
 * is resolved.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    /**
     * There are always five labels at even fractions of the raw axis range, for example 0, 2.75,
     * 5.5, 8.25 and 11 for data from 0 to 10 with its 10% headroom; MPAndroidChart instead rounds
     * its label steps to readable values.
     */
    private static final int Y_LABELS = 5;

    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders = false;
    private int borderColor = Color.BLACK;
    protected boolean drawBarShadow = false;

    private final DecimalFormat format = new DecimalFormat("#.##");
    // Layout of the last draw: the plotting area, the number of x slots, and each axis' range.
    private final RectF content = new RectF();
    private int xCount;
    private final float[] leftRange = new float[2];
    private final float[] rightRange = new float[2];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** Whether a full-height shadow in the set's shadow colour is drawn behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** This stand-in has no dragging; the chart always shows all of its x slots. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This stand-in has no zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This stand-in has no zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Draws the chart's data sets into the laid-out content area. */
    protected abstract void drawData(Canvas canvas);

    // The range {min, max} of the sets that depend on one axis; null when none does.
    private float[] rangeOf(YAxis axis) {
        Float min = null, max = null;
        for (DataSet<? extends Entry> set : data.getAllDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (Entry e : set.getEntries()) {
                min = min == null ? e.getVal() : Math.min(min, e.getVal());
                max = max == null ? e.getVal() : Math.max(max, e.getVal());
            }
        }
        if (min == null) {
            return null;
        }
        float lo = axis.getAxisMinValue() != null ? axis.getAxisMinValue() : Math.min(0f, min);
        float hi = Math.max(max, lo + 1f);
        // Room above the highest value for its label.
        return new float[]{lo, hi + (hi - lo) * 0.1f};
    }

    private void layoutChart() {
        float[] left = rangeOf(axisLeft);
        float[] right = rangeOf(axisRight);
        if (left == null) {
            left = right;
        }
        if (right == null) {
            right = left;
        }
        System.arraycopy(left, 0, leftRange, 0, 2);
        System.arraycopy(right, 0, rightRange, 0, 2);
        xCount = Math.max(1, data.getXCount());

        paint.setTextSize(10 * density);
        float pad = 8 * density;
        float labelHeight = paint.getTextSize() + 4 * density;
        float leftWidth = axisLeft.isEnabled() ? maxLabelWidth(leftRange) + 4 * density : 0;
        float rightWidth = axisRight.isEnabled() ? maxLabelWidth(rightRange) + 4 * density : 0;
        XAxis xAxis = getXAxis();
        boolean both = xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        float legendHeight = getLegend().isEnabled() ? Math.max(getLegend().getFormSize() * density, paint.getTextSize()) + 8 * density : 0;
        content.set(getPaddingLeft() + pad + leftWidth,
                getPaddingTop() + pad + (xAxis.isEnabled() && both ? labelHeight : 0),
                getWidth() - getPaddingRight() - pad - rightWidth,
                getHeight() - getPaddingBottom() - pad - (xAxis.isEnabled() ? labelHeight : 0) - legendHeight);
    }

    private float maxLabelWidth(float[] range) {
        float width = 0;
        for (int i = 0; i < Y_LABELS; i++) {
            width = Math.max(width, paint.measureText(format.format(range[0] + (range[1] - range[0]) * i / (Y_LABELS - 1))));
        }
        return width;
    }

    protected float slotWidth() {
        return content.width() / xCount;
    }

    protected float valueToY(float value, YAxis.AxisDependency axis) {
        float[] range = axis == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        // Values outside the axis range are pinned to its nearest edge, so a bar below a set axis
        // minimum ends at the plot's bottom; MPAndroidChart maps such values unclamped.
        float clamped = Math.max(range[0], Math.min(range[1], value));
        return content.bottom - (clamped - range[0]) / (range[1] - range[0]) * content.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        layoutChart();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas);
        drawData(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (getLegend().isEnabled()) {
            drawLegend(canvas);
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(density / 2);
        paint.setTextSize(10 * density);
        float slot = slotWidth();
        XAxis xAxis = getXAxis();
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i <= xCount; i++) {
                canvas.drawLine(content.left + i * slot, content.top, content.left + i * slot, content.bottom, paint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            float[] range = axis == axisLeft ? leftRange : rightRange;
            boolean isLeft = axis == axisLeft;
            paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int i = 0; i < Y_LABELS; i++) {
                float value = range[0] + (range[1] - range[0]) * i / (Y_LABELS - 1);
                float y = valueToY(value, axis.getAxisDependency());
                if (axis.isDrawGridLinesEnabled() && axis.isEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                if (axis.isEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    float x = isLeft ? content.left - 4 * density : content.right + 4 * density;
                    canvas.drawText(format.format(value), x, y + paint.getTextSize() / 3, paint);
                }
            }
        }
        if (!xAxis.isEnabled()) {
            return;
        }
        List<String> labels = data.getXVals();
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        int step = 1;
        if (xAxis.getSpaceBetweenLabels() > 0) {
            float widest = 0;
            for (String label : labels) {
                widest = Math.max(widest, paint.measureText(label));
            }
            float needed = widest + xAxis.getSpaceBetweenLabels() * paint.measureText("0");
            step = Math.max(1, (int) Math.ceil(needed / slot));
        }
        boolean both = xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        for (int i = 0; i < labels.size(); i += step) {
            float x = content.left + (i + 0.5f) * slot;
            canvas.drawText(labels.get(i), x, content.bottom + paint.getTextSize() + 2 * density, paint);
            if (both) {
                canvas.drawText(labels.get(i), x, content.top - 4 * density, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        Legend legend = getLegend();
        float size = legend.getFormSize() * density;
        float x = content.left;
        float y = getHeight() - getPaddingBottom() - 8 * density - size / 2;
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : data.getAllDataSets()) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, y, size / 2, paint);
            } else {
                canvas.drawRect(x, y - size / 2, x + size, y + size / 2, paint);
            }
            x += size + 4 * density;
            String label = set.getLabel() != null ? set.getLabel() : "";
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x, y + paint.getTextSize() / 3, paint);
            x += paint.measureText(label) + 12 * density;
        }
    }

    /** Bars of each set side by side in their x slot, growing from 0 (or the axis minimum). */
    protected void drawBars(Canvas canvas, BarData bars) {
        if (bars == null || bars.getDataSets().isEmpty()) {
            return;
        }
        List<BarDataSet> sets = bars.getDataSets();
        float slot = slotWidth();
        float barWidth = slot * 0.8f / sets.size();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9 * density);
        for (int i = 0; i < sets.size(); i++) {
            BarDataSet set = sets.get(i);
            YAxis.AxisDependency axis = set.getAxisDependency();
            float base = valueToY(0f, axis);
            for (BarEntry e : set.getEntries()) {
                float left = content.left + e.getXIndex() * slot + slot * 0.1f + i * barWidth;
                if (drawBarShadow) {
                    paint.setColor(set.getBarShadowColor());
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, paint);
                }
                float top = valueToY(e.getVal() * phaseY, axis);
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(format.format(e.getVal()), left + barWidth / 2, top - 2 * density, paint);
                }
            }
        }
    }

    /** Each set as a line through its points at the slot centres, with a circle at each point. */
    protected void drawLines(Canvas canvas, LineData lines) {
        if (lines == null) {
            return;
        }
        float slot = slotWidth();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9 * density);
        for (LineDataSet set : lines.getDataSets()) {
            List<Entry> points = new ArrayList<>(set.getEntries());
            if (points.isEmpty()) {
                continue;
            }
            Collections.sort(points, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return a.getXIndex() - b.getXIndex();
                }
            });
            YAxis.AxisDependency axis = set.getAxisDependency();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Entry e = points.get(i);
                float x = content.left + (e.getXIndex() + 0.5f) * slot;
                float y = valueToY(e.getVal() * phaseY, axis);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (set.getFillColor() != null) {
                Path fill = new Path(path);
                float base = valueToY(0f, axis);
                fill.lineTo(content.left + (points.get(points.size() - 1).getXIndex() + 0.5f) * slot, base);
                fill.lineTo(content.left + (points.get(0).getXIndex() + 0.5f) * slot, base);
                fill.close();
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : points) {
                float x = content.left + (e.getXIndex() + 0.5f) * slot;
                float y = valueToY(e.getVal() * phaseY, axis);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 3 * density, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(format.format(e.getVal()), x, y - 5 * density, paint);
                }
            }
            Entry selected = highlight != null ? entryFor(highlight) : null;
            if (selected != null && set.getEntries().contains(selected)) {
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(density);
                float x = content.left + (selected.getXIndex() + 0.5f) * slot;
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        if (content.width() <= 0 || x < content.left || x > content.right) {
            return null;
        }
        int xIndex = Math.min(xCount - 1, (int) ((x - content.left) / slotWidth()));
        List<DataSet<? extends Entry>> sets = data.getAllDataSets();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            Entry e = sets.get(i).getEntryForXIndex(xIndex);
            if (e == null) {
                continue;
            }
            float distance = Math.abs(valueToY(e.getVal(), sets.get(i).getAxisDependency()) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(xIndex, i);
            }
        }
        return best;
    }

    @Override
    protected float[] positionOf(Entry e, Highlight h) {
        DataSet<? extends Entry> set = data.getAllDataSets().get(h.getDataSetIndex());
        return new float[]{content.left + (e.getXIndex() + 0.5f) * slotWidth(),
                valueToY(e.getVal() * phaseY, set.getAxisDependency())};
    }
}
