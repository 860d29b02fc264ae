/*
 * A rounded card summarizing a health record: a title and time taken from the latest point, and
 * below them a chart of each indicator series beside a grid of their latest values. bindValue asks
 * getValueMap to collect series for weight, SBP, DBP and glucose in that order, each built by
 * addValueMapEntry. It then passes the series to the SimpleChart and the formatted last values to
 * the ValueGridView. Types without points are left out of both.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.library.ui.components.SimpleChart;
import com.welritor.rhealth.library.ui.components.SimpleChartData;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.model.HealthRecordNode;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryCell extends LinearLayout {

    private TextView titleView;
    private TextView timeView;
    private SimpleChart chart;
    private ValueGridView valueView;
    /**
     * Formats last values with one decimal place when they are not whole numbers.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Hour and minute only, for the latest point's time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    public HistoryCell(Context context) {
        super(context);
        init(context);
    }

    public HistoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds one series for type when the record has points for it; empty or null lists add nothing.
     * Every type that has points overwrites the title and time, so after getValueMap they reflect
     * the last such type in the weight, SBP, DBP, glucose order.
     */
    private void addValueMapEntry(LinkedHashMap<String, SimpleChartData> valueMap, HealthRecordNode healthRecordNode, String type, Integer resId) {
        List<HealthRecordNode.ChartPoint> chartPoints = healthRecordNode.getChartPoints(type);
        if ((chartPoints != null) && (chartPoints.size() > 0)) {
            int size = chartPoints.size();

            HealthRecordNode.ChartPoint lastPoint = chartPoints.get(size - 1);

            titleView.setText(HealthIndicator.getGroupTitle(lastPoint.getKey()));
            // createTime is multiplied by 1000, treating it as seconds, because the date formatter
            // takes milliseconds.
            timeView.setText(dateFormat.format(new Long(lastPoint.getCreateTime() * 1000L)));

            List<Float> yValues = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                HealthRecordNode.ChartPoint point = chartPoints.get(j);
                Float value = point.getValue();
                yValues.add(new Float(value));
            }
            SimpleChartData data = new SimpleChartData(yValues);
            // The standard line comes from the indicator type alone, with no family member here.
            data.setStandardData(HealthIndicator.getStandardValue(type));
            // 颜色
            if (resId != null) {
                data.setColor(resId);
            }
            valueMap.put(type, data);

        }

    }

    /**
     * LinkedHashMap keeps insertion order, so the chart's series and the grid's entries appear in
     * the same order as the calls below.
     */
    private LinkedHashMap<String, SimpleChartData> getValueMap(HealthRecordNode healthRecorde) {
        LinkedHashMap<String, SimpleChartData> map = new LinkedHashMap<>();

        String weightType = HealthIndicator.WEIGHT.getCode();
        String SBPType = HealthIndicator.SBP.getCode();
        String DBPType = HealthIndicator.DBP.getCode();
        String bgType = HealthIndicator.GLU.getCode();

        addValueMapEntry(map, healthRecorde, weightType, HealthIndicator.getColorRes(HealthIndicator.WEIGHT.getCode()));
        addValueMapEntry(map, healthRecorde, SBPType, HealthIndicator.getColorRes(HealthIndicator.SBP.getCode()));
        addValueMapEntry(map, healthRecorde, DBPType, HealthIndicator.getColorRes(HealthIndicator.DBP.getCode()));
        addValueMapEntry(map, healthRecorde, bgType, HealthIndicator.getColorRes(HealthIndicator.GLU.getCode()));

        return map;
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        this.addView(titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 8, 16, 0));

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setTextColor(0x80000000);
        this.addView(timeView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 0, 16, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Row holding the chart and the grid, weighted 1 to 1.5 so the grid gets the larger share.
        this.addView(layout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(R.drawable.corner_background);

        chart = new SimpleChart(context);
        chart.setIfDrawPoint(true);
        layout.addView(chart, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, 8, 8, 0, 8));

        valueView = new ValueGridView(context);
        valueView.setTextSizeForValue(26);
        valueView.setTextSizeForName(14);
        layout.addView(valueView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f, 0, 8, 0, 0));
    }

    public void bindValue(HealthRecordNode healthRecorde) {
        LinkedHashMap<String, SimpleChartData> dataMap = getValueMap(healthRecorde);

        List<SimpleChartData> yValues = new ArrayList<>();
        List<ValueGridView.Value> valueList = new ArrayList<>();

        // If no type had points, the map is empty, the chart and grid get empty lists, and the
        // title and time keep their earlier text.
        for (String key : dataMap.keySet()) {
            SimpleChartData data = dataMap.get(key);
            yValues.add(data);

            // addValueMapEntry stores only non-empty series, so size() - 1 is a valid index.
            float value1 = data.getYValue(data.size() - 1);
            String value = value1 + "";
            String valueName = HealthIndicator.getDisplayName(key);

            // Whole numbers print without decimals. For 70.0, 7000 % 100 == 0, so it shows "70";
            // for 70.5, 7050 % 100 == 50, so it goes through decimalFormat as "70.5".
            if ((value1 / 0.01) % 100 == 0) {
                value = (int) value1 + "";
            } else {
                value = decimalFormat.format(new Float(value));
            }
            // The color is resolved from the series' color resource, so the grid entry matches its
            // chart line.
            ValueGridView.Value v = new ValueGridView.Value(valueName, value, HealthIndicator.getUnit(key), getResources().getColor(data.getColor()));
            valueList.add(v);
        }

        chart.setData(yValues);
        valueView.bindValue(valueList);
    }
}
