/*
 * Shows a weekly overview of seven body measurements as a stack of SegmentalBarChart rows under a
 * title, with a legend that maps names to colors. init builds one chart per entry in HEALTHNAME,
 * plus the legend. setValues loads each key's day records for a member on the IO scheduler and
 * converts them with getBarChartData. Then, on the main thread, it gives each chart its data,
 * stage, background and standard value. setStandardData has to be called before those results
 * arrive, since the subscriber reads standardData.length.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;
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
 * 体重情况一周概况
 */
public class WeightWeekInfoCell extends LinearLayout {
    private String title = "体重";

    /**
     * KEYS, HEALTHNAME and the three color arrays are matched by index, so the first key, its name
     * and its blue shades all describe one chart. All of them hold seven entries and must stay in
     * step, because getBarChartData and the subscriber index them with the same counter.
     */
    private static final String[] KEYS = new String[]{"WEIGHT", "BMI", "FAT", "BONES", "MUSCLE", "CALORIE", "WATER"};
    private static final String[] HEALTHNAME = new String[]{"体重", "BMI", "体脂", "骨骼", "肌肉", "卡路里", "水分"};

    private static final int[] BACKGROUNDCOLORS = new int[]{R.color.md_blue_50,
            R.color.md_orange_50,
            R.color.md_purple_50,
            R.color.md_brown_50,
            R.color.md_green_50,
            R.color.md_pink_50,
            R.color.md_teal_50};
    private static final int[] LIGHTCOLORS = new int[]{R.color.md_blue_100,
            R.color.md_orange_100,
            R.color.md_purple_100,
            R.color.md_brown_100,
            R.color.md_green_100,
            R.color.md_pink_100,
            R.color.md_teal_100};
    private static final int[] DEEPCOLORS = new int[]{R.color.md_blue_600,
            R.color.md_orange_600,
            R.color.md_purple_600,
            R.color.md_brown_600,
            R.color.md_green_600,
            R.color.md_pink_600,
            R.color.md_teal_600
    };

    private List<SegmentalBarChart> charts;
    private LegendCell legendCell;
    private float[] standardData;
    private List<List<List<HealthInfoEntity>>> allEntities;
    /**
     * Calendar.DAY_OF_WEEK read once in init, 1 for Sunday to 7 for Saturday, which caps the days
     * queried per key; on a Friday it is 6, so six days are loaded.
     */
    int today;

    public WeightWeekInfoCell(Context context) {
        super(context);
        init(context);
    }

    public WeightWeekInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightWeekInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds one list per key, with one SegmentalBarChartData per day. Non-numeric values are
     * skipped. A day with no usable values still yields an entry with an empty list, so day
     * positions stay aligned across keys. Light and deep colors come from the arrays at the key's
     * index j.
     */
    private List<List<SegmentalBarChartData>> getBarChartData(List<List<List<HealthInfoEntity>>> allEntities) {
        List<List<SegmentalBarChartData>> allData = null;
        int length = allEntities.size();
        if (length < 0) {
            return null;
        }

        allData = new ArrayList<>();

        for (int j = 0; j < length; j++) {
            List<List<HealthInfoEntity>> entities = allEntities.get(j);
            List<SegmentalBarChartData> lineDatas = new ArrayList<>();
            int length2 = entities.size();
            for (int i = 0; i < length2; i++) {
                List<HealthInfoEntity> todayEntities = entities.get(i);
                List<Float> data = new ArrayList<>();
                int todaySize = todayEntities.size();
                for (int m = 0; m < todaySize; m++) {
                    HealthInfoEntity entity = todayEntities.get(m);
                    String value = entity.getValue();
                    if (NumberChecks.isNumber(value)) {
                        data.add(Float.parseFloat(value));
                    }
                }
                SegmentalBarChartData lineData = new SegmentalBarChartData(data);
                lineData.setLightColor(getResources().getColor(LIGHTCOLORS[j]));
                lineData.setDeepColor(getResources().getColor(DEEPCOLORS[j]));

                lineDatas.add(lineData);
            }
            allData.add(lineDatas);
        }
        return allData;
    }

    public void init(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        Calendar c = Calendar.getInstance();
        today = c.get(Calendar.DAY_OF_WEEK);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                6, 6, 6, 6));

        // One chart per name, each 32 tall, in the same order as KEYS, so chart i later receives
        // allData.get(i).
        charts = new ArrayList<>();
        int chartsLen = HEALTHNAME.length;
        for (int i = 0; i < chartsLen; i++) {
            SegmentalBarChart chart = new SegmentalBarChart(context);
            charts.add(chart);
            addView(chart, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 32, 0, 0, 0, 0));
        }
        legendCell = new LegendCell(context);
        legendCell.setLegendTexts(HEALTHNAME);
        legendCell.setLegendColors(DEEPCOLORS);
        addView(legendCell, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 11, 6, 6, 6, 6));
    }


    public void setCurrentDay(final int currentDay) {
        int len = charts.size();
        // Converts the 1-based day to a 0-based stage for every chart; day 1 becomes stage 0.
        final int day = currentDay - 1;
        for (int i = 0; i < len; i++) {
            charts.get(i).setCurrentStage(day);
        }
    }

    public void setStandardData(float[] standard) {
        this.standardData = standard;

    }

    public void setValues(final String typId, final int currentDay) {
        final String memberId = typId;
        Observable.just(memberId)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<List<SegmentalBarChartData>>>() {
                    @Override
                    public List<List<SegmentalBarChartData>> call(String s) {
                        HealthInfoQueryBase infoQueryBase = new HealthInfoStore();
                        List<List<List<HealthInfoEntity>>> allEntities = new ArrayList<>();
                        int length = KEYS.length;
                        for (int j = 0; j < length; j++) {
                            List<List<HealthInfoEntity>> entities = new ArrayList<>();
                            String key = KEYS[j];
                            // Records are used as stored: no earlier record is put in front and a
                            // single record is not repeated, unlike in the curve cells.
                            for (int i = 1; i <= today; i++) {
                                List<HealthInfoEntity> todayEntities = infoQueryBase.getDayRecords(i, s, key);
                                entities.add(todayEntities);
                            }
                            allEntities.add(entities);
                        }

                        return getBarChartData(allEntities);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<SegmentalBarChartData>>>() {
                    @Override
                    public void call(List<List<SegmentalBarChartData>> allData) {
                        int len = charts.size();
                        for (int i = 0; i < len; i++) {
                            SegmentalBarChart chart = charts.get(i);
                            chart.setData(allData.get(i));
                            chart.setCurrentStage(currentDay - 1);
                            // The chart background uses the 50 shade of the key's hue, while its
                            // bars use the 100 and 600 shades set in getBarChartData.
                            chart.setBackgroundColor(getResources().getColor(BACKGROUNDCOLORS[i]));
                            // If the standard array is shorter than the chart list, the remaining
                            // charts get no setStandardData call; with three values, charts 3 to 6
                            // are skipped.
                            if (i < standardData.length) {
                                chart.setStandardData(standardData[i]);

                            }
                        }
                    }
                });
    }
}
