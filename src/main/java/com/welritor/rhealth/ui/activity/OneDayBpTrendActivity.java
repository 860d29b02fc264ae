/*
 * Charts one day of blood-pressure and pulse readings for the signed-in user as lines over bars,
 * across six four-hour slots. onCreate reads the day from the "dayofweek" extra (default -1) and
 * the user id from UserSession, builds the action bar and a fixed-height card, and configures a
 * CombinedChart. createPressureData and createPulseData each query
 * HealthInfoRepository.getHourlyHealthInfo with that day, that user and a type key. Their results
 * are merged into one CombinedData labelled with the slot strings. Both builders read dayOfWeek
 * and userId, so those fields must be set before either runs.
 */
package com.welritor.rhealth.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.welritor.android.R;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.data.HealthInfoRepository;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.MarkerViewCell;

import java.util.ArrayList;
import java.util.List;

public class OneDayBpTrendActivity extends BaseActionBarActivity {

    private CombinedChart chart;

    private int dayOfWeek;
    private String userId;

    private List<HealthInfoEntity> sbpList;
    private List<HealthInfoEntity> dbpList;
    private List<HealthInfoEntity> pulseList;

    /**
     * Builds two line sets, one from the SBP query and one from the DBP query. Each set uses one
     * color for its line, circles and fill.
     */
    private LineData createPressureData() {
        LineData lineData = new LineData();

        ArrayList<Entry> yVals1 = new ArrayList<>();

        sbpList = new HealthInfoRepository().getHourlyHealthInfo(dayOfWeek, userId, "SBP");
        // Record i becomes the point at x index i, under the i-th slot label.
        for (int i = 0; i < sbpList.size(); i++) {
            String value = sbpList.get(i).getValue();
            // A value that NumberChecks.isNumber rejects is replaced with "0" before parsing, so
            // that slot shows a point at 0 rather than being left out.
            value = NumberChecks.isNumber(value) ? value : "0";
            yVals1.add(new Entry(Float.parseFloat(value), i));
        }

        ArrayList<Entry> yVals2 = new ArrayList<>();
        dbpList = new HealthInfoRepository().getHourlyHealthInfo(dayOfWeek, userId, "DBP");
        for (int i = 0; i < dbpList.size(); i++) {
            String value = dbpList.get(i).getValue();
            value = NumberChecks.isNumber(value) ? value : "0";
            yVals2.add(new Entry(Float.parseFloat(value), i));
        }
        LineDataSet sbpset = new LineDataSet(yVals1, "收缩压");
        sbpset.setColor(getResources().getColor(R.color.md_orange_300));
        sbpset.setCircleColor(getResources().getColor(R.color.md_orange_300));
        sbpset.setFillColor(getResources().getColor(R.color.md_orange_300));
        LineDataSet dbpset = new LineDataSet(yVals2, "舒张压");
        dbpset.setColor(getResources().getColor(R.color.md_green_300));
        dbpset.setCircleColor(getResources().getColor(R.color.md_green_300));
        dbpset.setFillColor(getResources().getColor(R.color.md_green_300));

        lineData.addDataSet(sbpset);
        lineData.addDataSet(dbpset);
        return lineData;
    }

    /**
     * Builds one bar set from the PULSE query on the left axis, with the same index-to-slot
     * mapping and zero substitution as the pressure lines.
     */
    private BarData createPulseData() {
        BarData barData = new BarData();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        pulseList = new HealthInfoRepository().getHourlyHealthInfo(dayOfWeek, userId, "PULSE");
        for (int i = 0; i < pulseList.size(); i++) {
            String value = pulseList.get(i).getValue();
            value = NumberChecks.isNumber(value) ? value : "0";
            yVals2.add(new BarEntry(Float.parseFloat(value), i));
        }
        BarDataSet set2 = new BarDataSet(yVals2, "心率");
        set2.setValueTextColor(Color.parseColor("#FF8F9D"));
        barData.addDataSet(set2);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        return barData;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayOfWeek = getIntent().getIntExtra("dayofweek", -1);
        userId = UserSession.getInstance().getUser().getId();
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("今日血压趋势");
        linearLayoutContainer.addView(actionBar);
        setContentView(linearLayoutContainer, actionBar);
        linearLayoutContainer.setBackgroundColor(0xfff0f0f0);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(com.welritor.rhealth.xszk.R.drawable.corner_background);
        // The card is 400 high, with margins of 8 on the left, top and right; the chart fills it,
        // inset by 8 on each side.
        linearLayoutContainer.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 400, Gravity.TOP, 8, 8, 8, 0));
        frameLayout.addView(chart = new CombinedChart(this), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));
        chart.setDescription("");
        // Zoom and drag are off, so all six slots stay in view together.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        // Bars are drawn first so the pressure lines paint over them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.LINE
        });
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // Both y axes start at 0, which keeps the zeros used for non-numeric values on the
        // baseline.
        rightAxis.setAxisMinValue(0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0f);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);


        // These six labels define x positions 0 to 5, which the builders' loop indices refer to.
        CombinedData data = new CombinedData(new String[]{"0:00-4:00", "4:00-8:00", "8:00-12:00", "12:00-16:00", "16:00-20:00", "20:00-24:00"});
        data.setData(createPressureData());
        data.setData(createPulseData());

        // Data is set before animateY below, so the 1000 ms rise animates these values.
        chart.setData(data);
        chart.invalidate();
        chart.animateY(1000);
        MarkerViewCell mv = new MarkerViewCell(getApplicationContext(), com.welritor.rhealth.xszk.R.layout.markerview_layout);
        // The marker, built from markerview_layout, is shown for a highlighted entry.
        chart.setMarkerView(mv);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
