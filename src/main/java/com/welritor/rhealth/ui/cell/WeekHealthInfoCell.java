/*
 * Draws a title and one SegmentalCurve showing an indicator group for each day of the current week
 * up to today. setValues picks the indicator codes for the group and loads each day's records for
 * a member on the IO scheduler. getCurveData turns those records into curve data, which is handed
 * to the curve on the main thread. The today field, read once in init, sets how many days are
 * fetched. setCurrentDay and setValues both turn a 1-based day into the curve's 0-based stage.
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

public class WeekHealthInfoCell extends LinearLayout {

    private SegmentalCurve curve;
    private TextView titleView;

    /**
     * Calendar.DAY_OF_WEEK captured once at construction, from 1 for Sunday to 7 for Saturday; on
     * a Wednesday it is 4, so days 1 to 4 are queried. It is not refreshed later.
     */
    private int today;

    public WeekHealthInfoCell(Context context) {
        super(context);
        init(context);
    }

    public WeekHealthInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekHealthInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts the nested records (indicator, then day, then entries) into the same shape of
     * SegmentalCurveData, keeping only the values NumberChecks accepts, parsed as Float.
     */
    private List<List<SegmentalCurveData>> getCurveData(List<List<List<HealthInfoEntity>>> allEntities) {
        List<List<SegmentalCurveData>> allData = null;
        if (allEntities.size() < 0) {
            return null;
        }

        allData = new ArrayList<>();

        // Declared outside every loop, so a day with no entries reuses the key of the last entry
        // seen before it, possibly from an earlier indicator, for its title, standard value and
        // color.
        String key = "";
        int length1 = allEntities.size();
        for (int j = 0; j < length1; j++) {
            List<List<HealthInfoEntity>> entities = allEntities.get(j);
            int length2 = entities.size();
            List<SegmentalCurveData> dayData = new ArrayList<>();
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
                    // The key is taken even when the value is not numeric, so a day whose values
                    // were all skipped still gets that indicator's title and color.
                    key = entity.getKey();
                }
                String indicator_name = HealthIndicator.getDisplayName(key);
                float standard = HealthIndicator.getStandardValue(key);

                SegmentalCurveData dayDatas = new SegmentalCurveData(data);
                dayDatas.setTitle(indicator_name);
                dayDatas.setStandardData(standard);
                dayDatas.setColor(HealthIndicator.getColorRes(key));
                dayData.add(dayDatas);
            }
            allData.add(dayData);
        }
        return allData;
    }

    public SegmentalCurve getCurve() {
        return curve;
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

        curve = new SegmentalCurve(context);

        addView(curve, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 112, 0, 0, 0, 6));

    }

    public void setCurrentDay(int currentDay) {
        // Days are 1-based here and stages 0-based, so day 3 selects stage 2.
        curve.setCurrentStage(currentDay - 1);
    }


    public void setValues(int indicatorGroup, String typId, int currentDay) {
        final List<String> keys = new ArrayList<>();
        final int SBP = 0;
        final int DBP = 1;
        final int GLU = 2;
        String indicator_name = HealthIndicator.getGroupTitle(indicatorGroup);
        // Group 0 loads the weight code, group 1 the SBP and DBP codes, and group 2 the GLU code.
        // Any other group leaves keys empty, so no query runs and the curve receives an empty
        // list.
        if (indicatorGroup == SBP) {
            String key = HealthIndicator.WEIGHT.getCode();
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
                                // Only days that have records are extended. The latest record
                                // before the day starts goes in front, so the day's data begins
                                // with the value that stood before it. A lone record is repeated,
                                // so every non-empty day carries at least two entries. Empty days
                                // stay empty.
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
                        // Runs on the main thread, where views may be changed; the stage is
                        // applied again after the new data replaces the old.
                        curve.setDatas(allData);
                        curve.setCurrentStage(currentDay - 1);
                    }
                });
    }
}
