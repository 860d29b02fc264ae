/*
 * Wraps a bar chart inside a rounded card and forces the cell to a fixed height. Every constructor
 * runs initView, which builds the chart, applies its style and nests it in the card. After that,
 * setChartData is the only way to supply bars, and it can be called again to swap the data.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class BarChartCell extends FrameLayout {
    private BarChart barChart;

    public BarChartCell(Context context) {
        super(context);
        initView(context);
    }

    public BarChartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BarChartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the view tree once per construction: the chart goes into the CardView and the card
     * goes into this cell, each with its own margins. Touch stays enabled, but dragging, scaling
     * and pinch zoom are off, so the chart cannot be panned or zoomed. The legend and the right
     * axis are turned off, leaving the left axis and an X axis drawn at the bottom.
     */
    public void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);

        barChart = new BarChart(context);
        barChart.setDescription("");

        barChart.setNoDataTextDescription("You need to provide data for the chart.");

        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setBackgroundColor(Color.parseColor("#01000000"));
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
        barChart.getAxisRight().setEnabled(false);

        barChart.setGridBackgroundColor(Color.parseColor("#00000000"));
        barChart.setDrawGridBackground(false);
        barChart.setBorderColor(Color.parseColor("#00000000"));
        barChart.setDescriptionColor(Color.parseColor("#00000000"));
        barChart.setDrawBarShadow(false);
        barChart.setDrawBorders(false);

        legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(4f);
        legend.setTextColor(Color.parseColor("#00000000"));

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        // The Y animation starts here, before any data is set; setChartData does not start it
        // again.
        barChart.animateY(1000);

        CardView cardView = new CardView(context);
        cardView.setRadius(AndroidUtilities.dp(2));
        cardView.setCardElevation(0);

        cardView.addView(barChart, LayoutHelper.createFrame(-1, -1.0F, Gravity.CENTER, 4, 8, 4, 12));
        addView(cardView, LayoutHelper.createFrame(-1, -1.0F, Gravity.CENTER, 8, 8, 8, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always forced to exactly 300dp whatever the parent offers, while the width
        // spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(300), MeasureSpec.EXACTLY));
    }

    public void setChartData(BarData data) {
        // invalidate makes the chart redraw with the new data right away instead of waiting for
        // the next layout pass.
        barChart.setData(data);
        barChart.invalidate();
    }
}
