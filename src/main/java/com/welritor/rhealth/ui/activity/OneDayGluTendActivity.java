/*
 * Draws one bar chart of glucose readings for the signed-in user across six four-hour slots of a
 * chosen day. onCreate reads the day from the "dayofweek" extra (default -1) and the user id, then
 * builds the action bar and a fixed-height card. It then creates the chart, sets its data from
 * createData and only after that calls setupChart. createData queries
 * HealthInfoRepository.getHourlyHealthInfo with the GLU type key and turns each record into one
 * bar.
 */
package com.welritor.rhealth.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.data.HealthInfoRepository;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.MarkerViewCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class OneDayGluTendActivity extends BaseActionBarActivity {

    private BarChart chart;
    private int dayOfWeek;
    private String userId;

    /**
     * A record's list index picks its label, so index 0 falls under 0:00-4:00 and index 5 under
     * 20:00-24:00.
     */
    private String[] timeLabels = new String[]{"0:00-4:00", "4:00-8:00", "8:00-12:00", "12:00-16:00", "16:00-20:00", "20:00-24:00"};
    private List<HealthInfoEntity> glucoseList;

    private BarData createData() {
        BarData barData = new BarData(timeLabels);
        ArrayList<BarEntry> yVal1 = new ArrayList<>();

        glucoseList = new HealthInfoRepository().getHourlyHealthInfo(dayOfWeek, userId, "GLU");
        // Record i becomes the bar at x index i.
        for (int i = 0; i < glucoseList.size(); i++) {
            String value = glucoseList.get(i).getValue();
            // Values that NumberChecks.isNumber rejects become "0" before parsing, so such a slot
            // shows a zero bar.
            value = NumberChecks.isNumber(value) ? value : "0";
            yVal1.add(new BarEntry(Float.parseFloat(value), i));
        }
        BarDataSet set2 = new BarDataSet(yVal1, "血糖");
        set2.setValueTextColor(Color.parseColor("#FF8F9D"));
        barData.addDataSet(set2);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        return barData;
    }

    /**
     * Expects the chart to hold its data already, because animateY here animates whatever setData
     * supplied in onCreate.
     */
    private void setupChart() {
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        // Touch stays on while drag, scale and pinch are off, so a tap can still select a bar and
        // show the marker without moving the view.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // Alpha 0x01 leaves the background almost fully transparent; the colors set below use
        // alpha 0.
        chart.setBackgroundColor(Color.parseColor("#01000000"));//设置背景透明
        chart.setGridBackgroundColor(Color.parseColor("#00000000"));//设置网格颜色
        chart.setBorderColor(Color.parseColor("#00000000"));//设置边框颜色
        chart.setDescriptionColor(Color.parseColor("#00000000"));//设置描述文字的颜色
        chart.setDrawBorders(false);//设置边框阴影消失
        chart.animateY(1000);
        MarkerViewCell mv = new MarkerViewCell(getApplicationContext(), R.layout.markerview_layout);
        chart.setMarkerView(mv);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayOfWeek = getIntent().getIntExtra("dayofweek", -1);
        userId = UserSession.getInstance().getUser().getId();
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("今日血糖趋势");
        linearLayoutContainer.addView(actionBar);
        setContentView(linearLayoutContainer, actionBar);
        linearLayoutContainer.setBackgroundColor(0xfff0f0f0);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(R.drawable.corner_background);
        linearLayoutContainer.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 400, Gravity.TOP, 8, 8, 8, 0));

        chart = new BarChart(this);
        chart.setData(createData());
        frameLayout.addView(chart, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));
        // This must come after setData, so the styling and animation act on the loaded glucose
        // bars.
        setupChart();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
