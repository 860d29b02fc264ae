/*
 * Shows a title, a vertical stack of SegmentalCurve rows with one row per indicator code in a
 * group, and a legend naming the curves that have data. setValues chooses the codes for the group
 * and loads each day's records for a member on the IO scheduler. It puts the previous record in
 * front of each non-empty day and builds curve data through getCurveData. addChart then rebuilds
 * curveLayout and the legend on the main thread. setCurrentDay moves the stage on every curve
 * already in curveLayout.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoQueryBase;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.NumberChecks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 一周健康指标概况
 */

public class WeightWeekTrendCell extends LinearLayout {

    private TextView titleView;
    private LinearLayout curveLayout;
    private LegendCell legendCell;

    /**
     * Calendar.DAY_OF_WEEK from init, 1 for Sunday to 7 for Saturday; it fixes how many day lists
     * each indicator gets and is not refreshed later.
     */
    private int today;

    public WeightWeekTrendCell(Context context) {
        super(context);
        init(context);
    }

    public WeightWeekTrendCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightWeekTrendCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Keeps the nesting of its input: one list per indicator, with one SegmentalCurveData per day
     * holding that day's numeric values parsed as Float.
     */
    private List<List<SegmentalCurveData>> getCurveData(List<List<List<HealthInfoEntity>>> allEntities) {
        List<List<SegmentalCurveData>> allData = null;
        int length = allEntities.size();
        if (length < 0) {
            return null;
        }

        allData = new ArrayList<>();

        // Declared once for all loops, so an empty day takes its title, standard value and color
        // from the last entry seen earlier, which may belong to a previous indicator. A
        // non-numeric entry still updates it.
        String key = "";
        for (int j = 0; j < length; j++) {
            List<List<HealthInfoEntity>> entities = allEntities.get(j);
            List<SegmentalCurveData> monthlyDatas = new ArrayList<>();
            int length2 = entities.size();
            for (int i = 0; i < length2; i++) {
                List<HealthInfoEntity> todayEntities = entities.get(i);
                List<Float> data = new ArrayList<>();
                int todaySize = todayEntities.size();
                for (int m = 0; m < todaySize; m++) {
                    HealthInfoEntity entity = todayEntities.get(m);
                    String value = entity.getValue();
                    if (NumberChecks.isNumber(value)) {
                        data.add(new Float(value));
                    }
                    key = entity.getKey();
                }
                SegmentalCurveData monthlyData = new SegmentalCurveData(data);
                String indicator_name = HealthIndicator.getDisplayName(key);
                float standard = HealthIndicator.getStandardValue(key);
                monthlyData.setTitle(indicator_name);
                monthlyData.setStandardData(standard);
                monthlyData.setColor(HealthIndicator.getColorRes(key));
                monthlyDatas.add(monthlyData);
            }
            allData.add(monthlyDatas);
        }
        return allData;
    }


    public void init(Context context) {
        setBackgroundColor(Color.WHITE);
        Calendar c = Calendar.getInstance();
        today = c.get(Calendar.DAY_OF_WEEK);

        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                6, 6, 6, 6));
        curveLayout = new LinearLayout(context);
        curveLayout.setOrientation(LinearLayout.VERTICAL);
        addView(curveLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        legendCell = new LegendCell(context);
        addView(legendCell, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 12, 6, 0, 8, 6));

    }

    /**
     * Clears the previous curves, then adds one curve per indicator in order, taking its legend
     * title and color from its first day with data. If an indicator has no data on any day, its
     * curve is added 96 tall, the legend arrays are emptied and the loop stops. Later indicators
     * then get no curve and the legend shows nothing. Curves with data are 56 tall. Example:
     * WEIGHT with data and BMI with none gives a 56 curve, then a 96 curve, and an empty legend.
     */
    private void addChart(List<List<SegmentalCurveData>> allEntities, int currentDay) {
        curveLayout.removeAllViews();
        int length1 = allEntities.size();
        String[] titles = new String[length1];
        int[] colors = new int[length1];
        boolean noData = true;
        for (int j = 0; j < length1; j++) {
            List<SegmentalCurveData> monthlyDatas = allEntities.get(j);
            SegmentalCurve curve = new SegmentalCurve(getContext());
            curve.setData(monthlyDatas);
            curve.setCurrentStage(currentDay - 1);
            curve.setIfDrawLegend(false);
            // noData is reset for each day and the loop breaks on the first day with data, so
            // afterwards noData is true when no day of this indicator had data.
            for (SegmentalCurveData monthlyData : monthlyDatas) {
                if (monthlyData != null && monthlyData.size() > 0) {
                    noData = false;
                } else {
                    noData = true;
                }
                if (!noData) {
                    titles[j] = monthlyData.getTitle();
                    colors[j] = monthlyData.getColor();
                    break;
                }
            }
            if (noData) {
                curveLayout.addView(curve, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 96, 0, 0, 0, 8));
                titles = new String[0];
                colors = new int[0];
                break;
            } else {
                curveLayout.addView(curve, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 56, 0, 0, 0, 8));
            }
        }
        legendCell.setLegendTexts(titles);
        legendCell.setLegendColors(colors);
    }

    public void setCurrentDay(int currentDay) {
        // The cast holds because addChart adds nothing but SegmentalCurve views to curveLayout.
        // Before any data arrives there are no children, and this does nothing.
        int len = curveLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            SegmentalCurve curve = (SegmentalCurve) curveLayout.getChildAt(i);
            curve.setCurrentStage(currentDay - 1);
        }
    }


    public void setValues(int indicatorGroup, String typId, int currentDay) {
        final List<String> keys = new ArrayList<>();
        final int SBP = 0;
        final int DBP = 1;
        final int GLU = 2;
        String indicator_name = HealthIndicator.getGroupTitle(indicatorGroup);
        // Group 0 selects the weight and BMI codes, group 1 SBP and DBP, and group 2 GLU. Other
        // values leave keys empty, so addChart adds no curves and sets empty legend arrays.
        if (indicatorGroup == SBP) {
            String key = HealthIndicator.WEIGHT.getCode();
            keys.add(key);
            key = HealthIndicator.BMI.getCode();
            keys.add(key);
        } else if (indicatorGroup == DBP) {
            String key = HealthIndicator.SBP.getCode();
            keys.add(key);
            key = HealthIndicator.DBP.getCode();
            keys.add(key);
        } else if (indicatorGroup == GLU) {
            String key = HealthIndicator.GLU.getCode();
            keys.add(key);
        }
        final String memberId = typId;
        titleView.setText(indicator_name);
        Observable.just(memberId)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<List<SegmentalCurveData>>>() {
                    @Override
                    public List<List<SegmentalCurveData>> call(String s) {
                        HealthInfoQueryBase infoQueryBase = new HealthInfoStore();
                        List<List<List<HealthInfoEntity>>> allEntities = new ArrayList<>();
                        int length = keys.size();
                        for (int j = 0; j < length; j++) {
                            List<List<HealthInfoEntity>> entities = new ArrayList<>();
                            String key = keys.get(j);
                            for (int i = 1; i <= today; i++) {
                                List<HealthInfoEntity> todayEntities = infoQueryBase.getDayRecords(i, memberId, key);
                                // Non-empty days get the last record before the day's start put in
                                // front, so the day begins from the earlier value. A day left with
                                // one record has it repeated, giving two entries. Empty days are
                                // passed on empty.
                                if (todayEntities.size() > 0) {
                                    HealthInfoEntity yesterdayLastEntity = infoQueryBase.getLatestRecordBeforeDayStart(i, memberId, key);
                                    if (yesterdayLastEntity != null) {
                                        todayEntities.add(0, yesterdayLastEntity);
                                    }
                                    if (todayEntities.size() == 1) {
                                        todayEntities.add(todayEntities.get(0));
                                    }
                                }
                                entities.add(todayEntities);
                            }
                            allEntities.add(entities);
                        }

                        return getCurveData(allEntities);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<SegmentalCurveData>>>() {
                    @Override
                    public void call(List<List<SegmentalCurveData>> allData) {
                        // Runs on the main thread, where addChart may remove and add views;
                        // currentDay from this call becomes each new curve's 0-based stage.
                        addChart(allData, currentDay);
                    }
                });
    }
}
