/*
 * Shows seven bar charts of one day's body measurements for the signed-in user, each across the
 * same six four-hour slots. onCreate inflates trend_activity_layout and reads the day from the
 * "dayofweek" extra and the user id. For each chart view found by id, it calls createDataForType
 * with a type key and passes the result to styleChart. createDataForType queries
 * HealthInfoStore.getWeeklyRecords and builds one BarData. styleChart styles the chart, attaches
 * that data and starts its animation. Each call replaces the labels, entries and healthInfoList
 * fields, so after onCreate they hold the BMI chart's data.
 */
package com.welritor.rhealth.ui.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.MarkerViewCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class OneDayTrendActivity extends BaseActionBarActivity {
    private int dayOfWeek;
    private String userId;
    private List<HealthInfoEntity> healthInfoList;
    private ArrayList<String> labels;
    private ArrayList<BarEntry> entries;

    /**
     * Each call creates fresh label and entry lists.
     */
    private BarData createDataForType(String type) {
        labels = new ArrayList<String>();
        entries = new ArrayList<BarEntry>();
        labels.clear();
        entries.clear();
        labels.add("0:00-4:00");
        labels.add("4:00-8:00");
        labels.add("8:00-12:00");
        labels.add("12:00-16:00");
        labels.add("16:00-20:00");
        labels.add("20:00-24:00");
        healthInfoList = new HealthInfoStore().getWeeklyRecords(dayOfWeek, userId, type);
        // Record i becomes a bar at x index i, under the i-th slot label. Values that
        // NumberChecks.isNumber rejects are drawn as 0.
        for (int i = 0; i < healthInfoList.size(); i++) {
            String value = healthInfoList.get(i).getValue();
            value = NumberChecks.isNumber(value) ? value : "0";
            entries.add(new BarEntry(Float.parseFloat(value), i));
        }
        BarDataSet dataset = new BarDataSet(entries, "柱状图");
        dataset.setBarShadowColor(Color.parseColor("#01000000"));
        ArrayList<BarDataSet> sets = new ArrayList<>();
        sets.add(dataset);
        dataset.setValueTextColor(Color.parseColor("#FF8F9D"));
        dataset.setDrawValues(true);
        // The six labels fix the x axis at six positions even when fewer records come back, so
        // slots without a record show no bar.
        return new BarData(labels, sets);
    }

    /**
     * Applies one shared style to a chart and attaches the data. setData runs before the animateY
     * at the end, so the animation plays over these bars.
     */
    private void styleChart(BarChart chart, BarData data) {
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.parseColor("#01000000"));//设置背景透明

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        Legend legend = chart.getLegend();//隐藏图标的文字标题
        legend.setEnabled(false);
        chart.setData(data);

        // Only the left axis is kept.
        chart.getAxisRight().setEnabled(false);
        chart.setGridBackgroundColor(Color.parseColor("#00000000"));//设置网格颜色
        chart.setDrawGridBackground(false);
        chart.setBorderColor(Color.parseColor("#00000000"));//设置边框颜色
        chart.setDescriptionColor(Color.parseColor("#00000000"));//设置描述文字的颜色
        chart.setDrawBarShadow(false);//设置阴影消失
        chart.setDrawBorders(false);//设置边框阴影消失

        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(4);
        legend.setTextColor(Color.parseColor("#00000000"));
        XAxis xl = chart.getXAxis();
        // Slot labels sit under the bars, with no vertical grid lines.
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(2);
        chart.animateY(1000);
        MarkerViewCell mv = new MarkerViewCell(getApplicationContext(), R.layout.markerview_layout);
        chart.setMarkerView(mv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies all seven chart views and the action bar, which is located by
        // com.welritor.android.R.id.action_bar.
        setContentView(R.layout.trend_activity_layout, com.welritor.android.R.id.action_bar);
        getIntent();
        // dayOfWeek and userId must be set before any createDataForType call, because each query
        // uses them.
        dayOfWeek = getIntent().getIntExtra("dayofweek", -1);
        userId = UserSession.getInstance().getUser().getId();
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.today_trend));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });
        // Each view id is paired with one type key; for example, the CALORIE data goes to
        // kcalChart.
        BarChart weightChart = (BarChart) findViewById(R.id.weightChart);
        styleChart(weightChart, createDataForType("WEIGHT"));
        BarChart fatChart = (BarChart) findViewById(R.id.fatChart);
        styleChart(fatChart, createDataForType("FAT"));
        BarChart waterChart = (BarChart) findViewById(R.id.waterChart);
        styleChart(waterChart, createDataForType("WATER"));
        BarChart muscleChart = (BarChart) findViewById(R.id.muscleChart);
        styleChart(muscleChart, createDataForType("MUSCLE"));
        BarChart bonesChart = (BarChart) findViewById(R.id.bonesChart);
        styleChart(bonesChart, createDataForType("BONES"));
        BarChart kcalChart = (BarChart) findViewById(R.id.kcalChart);
        styleChart(kcalChart, createDataForType("CALORIE"));
        BarChart bmiChart = (BarChart) findViewById(R.id.bmiChart);
        styleChart(bmiChart, createDataForType("BMI"));
    }
}
