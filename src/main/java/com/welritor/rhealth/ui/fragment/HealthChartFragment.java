/*
 * Shows one health metric for the session user as an MPAndroidChart chart inside a card, below a
 * start/end date header. It covers the last week, the last 30 days or the last 12 months. Metric 7
 * is drawn as a combined chart: pulse as bars, with systolic and diastolic pressure as two lines.
 * All other metrics are plain bar charts. onCreateView picks the chart class from metric, and
 * onViewCreated runs an RxJava chain that loads the user, builds labels and pointCount from
 * period, fills the entry lists through createBarData and binds everything on the main thread. The
 * fields user, labels, pointCount, barData and the three entry lists carry data from one chain
 * step to the next, so setMetric and setPeriod must run before the view is created. A
 * recordCleared notification calls reloadChart, which reuses the existing labels and pointCount
 * and rebuilds only the data.
 */
package com.welritor.rhealth.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.data.HealthInfoRepository;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.library.util2.RecentCalendarValues;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.MarkerViewCell;
import com.welritor.rhealth.ui.components.StartAndEndDataView;
import com.welritor.rhealth.xszk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HealthChartFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Supplies the weekly records for metrics 0–6, the 30-day records for every metric, and the
     * 12-month averages for every metric.
     */
    HealthInfoStore healthRecordQuery = new HealthInfoStore();
    /**
     * Used only on the weekly path, and only for metrics 7 (PULSE, SBP, DBP) and 8 (GLU), through
     * getWeeklyHealthInfo.
     */
    HealthInfoRepository vitalRecordQuery = new HealthInfoRepository();
    /**
     * Decides whether a stored value string is numeric; values that fail are charted as 0, so
     * Float.parseFloat is never handed them.
     */
    NumberChecks numberChecks = new NumberChecks();

    /**
     * Holds either a BarChart or a CombinedChart; reloadChart can replace it with a new instance
     * inside cardView, so other code must not keep a reference to it.
     */
    private BarLineChartBase chart;
    /**
     * Written on an IO thread by createBarData and read by the main-thread subscriber; only its
     * first data set is copied into the chart's own BarData.
     */
    private BarData barData;
    private CombinedData combinedData;
    /**
     * Shared x-axis labels, matched to entries by position, because every entry's x index is its
     * position in the query result.
     */
    private List<String> labels;
    /**
     * Index 0–8 into metricNames, and the selector of the record type in the load methods; 7
     * switches the display to a CombinedChart.
     */
    private int metric;
    /**
     * 1 = weekly, 2 = monthly, 3 = yearly; createLabels, updateDateRange and the pointCount
     * mapping in onViewCreated all switch on it, and any other value yields no labels and no date
     * range.
     */
    private int period;
    private StartAndEndDataView dateRangeView;
    private CardView cardView;

    /**
     * Rebuilt on every createBarData call, while systolicEntries and diastolicEntries are filled
     * only for metric 7 and are read afterwards by createLineData.
     */
    private ArrayList<BarEntry> barEntries;
    private ArrayList<Entry> systolicEntries;
    private ArrayList<Entry> diastolicEntries;
    /**
     * Set from UserSession in onViewCreated, or replaced by a recordCleared notification; every
     * load method calls user.getId(), so it must be non-null before createBarData runs.
     */
    private HomeUserEntity user;

    /**
     * Stays null until the computation step of onViewCreated maps period to 7, 6 or 12;
     * createBarData takes an int, so it is unboxed at the call.
     */
    private Integer pointCount = null;

    /**
     * Data-set labels indexed by metric, in the same order as the type keys in the load methods
     * (WEIGHT, FAT, WATER, MUSCLE, BONES, CALORIE, BMI, PULSE, GLU).
     */
    private static String[] metricNames = {"体重", "脂肪", "水分", "肌肉", "骨骼", "卡路里", "BMI", "心率", "血糖"};

    /**
     * Applies the shared look to a chart; it runs again for every new chart instance, because
     * reloadChart may replace the chart and a new chart starts with library defaults.
     */
    private void configureChart(BarLineChartBase chart) {
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        // Touch stays on while drag, scale and pinch are off, so tapping can still highlight a
        // value and show the marker view, but the chart cannot be moved or zoomed.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        // ARGB strings: the chart background has an alpha of 1, and the grid, border and
        // description colors are fully transparent.
        chart.setBackgroundColor(Color.parseColor("#01000000"));
        chart.setGridBackgroundColor(Color.parseColor("#00000000"));
        chart.setBorderColor(Color.parseColor("#00000000"));
        chart.setDescriptionColor(Color.parseColor("#00000000"));
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);

        // Starts the bars growing on the Y axis; in the swap branch of reloadChart this is the
        // only animation, because that branch returns before its own animateY.
        chart.animateY(1000);
        // getActivity() must be non-null here, which holds while the view exists.
        MarkerViewCell mv = new MarkerViewCell(getActivity(), R.layout.markerview_layout);

        chart.setMarkerView(mv);
    }

    /**
     * Synchronized because onViewCreated and reloadChart can each run it on an IO thread while
     * they share the three entry-list fields. The lists are reset first and then filled by exactly
     * one loader chosen by pointCount_. Any other value, for example 0, leaves the lists empty and
     * yields an empty bar set. A metric outside 0–8 throws at the metricNames lookup.
     */
    private synchronized BarData createBarData(int pointCount_) {
        systolicEntries = new ArrayList<>();
        diastolicEntries = new ArrayList<>();
        barEntries = new ArrayList<>();
        // pointCount 7 (weekly) reads daily records, 12 (yearly) reads per-month float averages,
        // and 6 (monthly) reads the records of the last 30 days.
        if (pointCount_ == 7) {
            loadRecordEntries(metric);
        } else if (pointCount_ == 12) {
            loadFloatEntries(metric);
        } else if (pointCount_ == 6) {
            loadTrendEntries(metric);
        }

        // Only barEntries goes into the returned data; the line entries for metric 7 stay in the
        // fields until createLineData reads them.
        BarDataSet set1 = new BarDataSet(barEntries, metricNames[metric]);
        set1.setBarShadowColor(Color.parseColor("#01000000"));
        set1.setValueTextColor(Color.parseColor("#FF8F9D"));
        set1.setDrawValues(true);

        // The BarData is built without x values; the subscribers copy its first set into a BarData
        // built with labels.
        BarData barData = new BarData();
        barData.addDataSet(set1);

        return barData;
    }

    /**
     * Must run after createBarData for the same metric, because it reads the entry lists that call
     * filled; for any metric other than 7 both lines are empty.
     */
    private LineData createLineData() {

        // Systolic is drawn in orange and diastolic in green, each using a single color for line,
        // circles and highlight.
        LineDataSet set1 = new LineDataSet(systolicEntries, "收缩压");
        set1.setColor(getResources().getColor(com.welritor.android.R.color.md_orange_300));
        set1.setCircleColor(getResources().getColor(com.welritor.android.R.color.md_orange_300));
        set1.setHighLightColor(getResources().getColor(com.welritor.android.R.color.md_orange_300));

        LineDataSet set2 = new LineDataSet(diastolicEntries, "舒张压");
        set2.setColor(getResources().getColor(com.welritor.android.R.color.md_green_300));
        set2.setCircleColor(getResources().getColor(com.welritor.android.R.color.md_green_300));
        set2.setHighLightColor(getResources().getColor(com.welritor.android.R.color.md_green_300));

        LineData lineData = new LineData();
        lineData.addDataSet(set1);
        lineData.addDataSet(set2);

        return lineData;
    }

    /**
     * Builds the x labels for a period from the values that RecentCalendarValues.recentValues
     * returns. Weekly values 1–7 map to Sunday through Saturday, matching Calendar.SUNDAY to
     * Calendar.SATURDAY. Yearly values 0–11 map to jan through dec, matching Calendar.JANUARY to
     * Calendar.DECEMBER. Any other period returns an empty list.
     */
    private List<String> createLabels(int period) {
        List<String> result = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        List<Integer> daysOfTheWeek = new ArrayList<>();
        List<Integer> daysOfTheMonth = new ArrayList<>();
        List<Integer> monthsOfTheYear = new ArrayList<>();
        int resID;
        // WEEKLY STATISTIC ----------------------------------------------------------------
        if (period == 1) {
            int type = 7;
            int length_of_time = -7;
            // The returned values are labelled in the order given, so the label order is the order
            // recentValues produces.
            daysOfTheWeek = RecentCalendarValues.recentValues(length_of_time, type);
            for (int i : daysOfTheWeek) {
                switch (i) {
                    case 1:
                        resID = R.string.Sunday;
                        result.add(getString(resID));
                        break;
                    case 2:
                        resID = R.string.Monday;
                        result.add(getString(resID));
                        break;
                    case 3:
                        resID = R.string.Tuesday;
                        result.add(getString(resID));
                        break;
                    case 4:
                        resID = R.string.Wednesday;
                        result.add(getString(resID));
                        break;
                    case 5:
                        resID = R.string.Thursday;
                        result.add(getString(resID));
                        break;
                    case 6:
                        resID = R.string.Friday;
                        result.add(getString(resID));
                        break;
                    case 7:
                        resID = R.string.Saturday;
                        result.add(getString(resID));
                        break;
                    // Values outside 1–7 add no label, so the list can end up shorter than the
                    // number of values returned.
                    default:
                        break;
                }
            }

        }
        // MONTHLY STATISTIC ---------------------------------------------------------------
        else if (period == 2) {
            int type = 30;
            int length_of_time = -30;
            // type / 6 passes 5; each returned value is used directly as its label text, for
            // example 17 becomes "17".
            daysOfTheMonth = RecentCalendarValues.recentValues(length_of_time, type / 6);
            for (int i : daysOfTheMonth) {
                result.add("" + i);
            }
        }
        // YEARLY STATISTIC ----------------------------------------------------------------
        else if (period == 3) {
            int type = 2;
            int length_of_time = -12;
            monthsOfTheYear = RecentCalendarValues.recentValues(length_of_time, type);

            for (int i : monthsOfTheYear) {
                switch (i) {
                    case 0:
                        resID = R.string.jan;
                        result.add(getString(resID));
                        break;
                    case 1:
                        resID = R.string.feb;
                        result.add(getString(resID));
                        break;
                    case 2:
                        resID = R.string.mar;
                        result.add(getString(resID));
                        break;
                    case 3:
                        resID = R.string.apr;
                        result.add(getString(resID));
                        break;
                    case 4:
                        resID = R.string.may;
                        result.add(getString(resID));
                        break;
                    case 5:
                        resID = R.string.jun;
                        result.add(getString(resID));
                        break;
                    case 6:
                        resID = R.string.jul;
                        result.add(getString(resID));
                        break;
                    case 7:
                        resID = R.string.aug;
                        result.add(getString(resID));
                        break;
                    case 8:
                        resID = R.string.sep;
                        result.add(getString(resID));
                        break;
                    case 9:
                        resID = R.string.oct;
                        result.add(getString(resID));
                        break;
                    case 10:
                        resID = R.string.nov;
                        result.add(getString(resID));
                        break;
                    case 11:
                        resID = R.string.dec;
                        result.add(getString(resID));
                        break;
                    // Values outside 0–11 are skipped, just as in the weekly switch.
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Writes the first and last day of the period into dateRangeView, so onCreateView must have
     * run before this is called. Weekly goes back 6 days and monthly 29 days, because both ends
     * are included: 7 and 30 days. Any other period returns without touching the view.
     */
    public void updateDateRange(int period) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Date today = calendar.getTime();
        String endDate;
        String startDate;
        // WEEKLY
        if (period == 1) {
            calendar.add(Calendar.DAY_OF_YEAR, -6);
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.mm_dd));
            startDate = format.format(calendar.getTime());
            endDate = format.format(today);
        }
        // MONTHLY
        else if (period == 2) {
            calendar.add(Calendar.DAY_OF_YEAR, -29);
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.mm_dd));
            startDate = format.format(calendar.getTime());
            endDate = format.format(today);
        }
        // YEARLY
        else if (period == 3) {
            // Going back 365 days, or 366 when the February in between has 29 days, lands on the
            // same day a year earlier. Going back 31 fewer days lands about a month later.
            // Starting in mid-March, for example, the start falls in mid-April of the previous
            // year, so start and end months cover twelve months.
            if (isLeapYear()) {
                calendar.add(Calendar.DAY_OF_YEAR, -335);
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, -334);
            }
            // The yearly range is shown as year and month only, unlike the mm_dd string resource
            // used for the other two periods.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
            startDate = format.format(calendar.getTime());
            endDate = format.format(today);
        } else {
            return;
        }
        dateRangeView.setStartDate(startDate);
        dateRangeView.setEndDate(endDate);
    }

    /**
     * Read by onCreateView to choose the chart class and by createBarData, so it must be set
     * before the fragment's view is created.
     */
    public void setMetric(int metric) {
        this.metric = metric;
    }

    /**
     * Read only in onViewCreated and updateDateRange; reloadChart keeps the labels and pointCount
     * derived from the value the view was created with.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // args[0] is parsed with toString, so an Integer or a numeric String both work as the
        // metric; a non-numeric value throws NumberFormatException here.
        if (id == NotificationIds.recordCleared) {
            // A second argument replaces the user before the reload, so the queries in reloadChart
            // run for that user.
            if (args.length == 2) {
                user = (HomeUserEntity) args[1];
            }
            reloadChart(Integer.parseInt(args[0].toString()));
        }
    }

    /**
     * Registration is paired with the removal in onDestroy, so notifications are received for the
     * whole fragment lifetime, including while no view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.recordCleared);
    }

    /**
     * Builds the layout in code: a vertical layout with the date header, and a white card holding
     * the chart. The chart class is chosen once here from metric, and reloadChart swaps it later
     * if needed. The chart is 360 high inside a card of 368.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(0xfff0f0f0);

        dateRangeView = new StartAndEndDataView(getActivity());
        parentLayout.addView(dateRangeView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 8, 8, 8));

        if (metric == 7) {
            chart = new CombinedChart(getActivity());
        } else {
            chart = new BarChart(getActivity());
        }
        cardView = new CardView(getActivity());
        cardView.setRadius(AndroidUtilities.dp(2));
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(16));
        cardView.addView(chart, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 360, Gravity.CENTER));
        parentLayout.addView(cardView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 368, 8, 0, 8, 8));
        return parentLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.recordCleared);
    }

    /**
     * Each observeOn moves the following steps to another scheduler: IO for the user, computation
     * for the labels, IO again for the queries, then the main thread for the views. Fields written
     * in one step are read in a later one. Any exception, including one from an unrecognised
     * period, reaches the Log.e handler and the chart stays without data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Observable.just((Object) (null))
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Reads the current session user; the load methods call user.getId() on
                        // it.
                        user = UserSession.getInstance().getUser();
                    }
                })
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        labels = createLabels(period);
                        // Maps the period to the loader key of createBarData: week → 7, month → 6,
                        // year → 12. Any other period returns early and leaves pointCount null.
                        if (period == 1) {
                            pointCount = 7;
                        } else if (period == 2) {
                            pointCount = 6;
                        } else if (period == 3) {
                            pointCount = 12;
                        } else {
                            return;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Fills barEntries, and for metric 7 also the two line-entry lists, all
                        // before the main-thread step reads them.
                        barData = createBarData(pointCount);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The chart gets a new BarData built with the labels, while barData
                        // itself, without x values, is only used for its first data set.
                        BarData chartData = new BarData(labels);
                        chartData.addDataSet(barData.getDataSetByIndex(0));
                        // Data is set here on the main thread, before configureChart and the date
                        // range update.
                        if (chart instanceof BarChart) {
                            chart.setData(chartData);
                        } else {
                            // For the combined chart the line data is set before the bar data;
                            // barData goes in unchanged.
                            combinedData = new CombinedData(labels);
                            combinedData.setData(createLineData());
                            combinedData.setData(barData);
                            ((CombinedChart) chart).setData(combinedData);
                        }
                        // Configuring after setData means the animateY in configureChart animates
                        // the freshly set data.
                        configureChart(chart);
                        updateDateRange(period);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("ShowChart", throwable.toString());
                    }
                });
    }

    /**
     * Rebuilds the data for a new metric, reusing the labels and pointCount from onViewCreated,
     * and updates the chart. If it runs before onViewCreated has set pointCount, unboxing it
     * throws, and the error goes to the Log.e handler. The date range is not updated.
     */
    public void reloadChart(int metric) {
        this.metric = metric;
        Observable.just((Object) (null))
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Runs on an IO thread like the first load; the synchronized createBarData
                        // keeps two overlapping loads from resetting the lists in the middle of
                        // each other.
                        barData = createBarData(pointCount);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        BarData chartData = new BarData(labels);
                        chartData.addDataSet(barData.getDataSetByIndex(0));
                        // Outer condition reads the field, which may change while the load is
                        // running; the branch uses the metric current at the moment the main
                        // thread runs.
                        if (HealthChartFragment.this.metric != 7) {
                            if ((chart instanceof BarChart)) {
                                chart.setData(chartData);
                                // Reusing a bar chart needs notifyDataSetChanged before
                                // invalidate, so the chart recomputes its bounds for the new
                                // values before redrawing.
                                chart.notifyDataSetChanged();
                                chart.refreshDrawableState();
                                chart.invalidate();
                            } else {
                                // A combined chart cannot simply take bar-only data here, so it is
                                // removed and a new BarChart is added with the same layout as in
                                // onCreateView.
                                cardView.removeView(chart);
                                chart = new BarChart(getActivity());
                                cardView.addView(chart, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 360, Gravity.CENTER));
                                chart.setData(chartData);
                                configureChart(chart);
                                // Return skips the animateY at the end, because configureChart
                                // already started one for the new chart.
                                return;
                            }
                        } else {
                            // Metric 7 always replaces the chart with a new CombinedChart, even
                            // when the current one is already combined, so it always gets fresh
                            // settings.
                            cardView.removeView(chart);
                            chart = new CombinedChart(getActivity());
                            cardView.addView(chart, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 360, Gravity.CENTER));
                            configureChart(chart);
                            combinedData = new CombinedData(labels);
                            combinedData.setData(createLineData());
                            combinedData.setData(barData);
                            ((CombinedChart) chart).setData(combinedData);
                        }
                        // Reached only by the in-place bar update and the combined branch.
                        chart.animateY(1000);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("ChangeChart", throwable.toString());
                    }
                });
    }

    /**
     * Applies the Gregorian rule to the year of the February in the last twelve months (the current
     * year from February on, otherwise the previous one): divisible by 4, except century years,
     * which must be divisible by 400.
     */
    public boolean isLeapYear() {
        boolean result = false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.MONTH) >= Calendar.FEBRUARY ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
        if (year % 100 == 0) {
            result = (year % 400 == 0);
        } else {
            result = (year % 4 == 0);
        }
        return result;
    }

    /**
     * Weekly loader (pointCount 7). Each branch queries one record type for user, replaces any
     * non-numeric value with "0", and adds a BarEntry whose x index is the record's position. For
     * example, values "62.5", "abc", "63" become bars 62.5, 0 and 63 at x 0, 1 and 2. A metric
     * outside 0–8 matches no branch and adds nothing.
     */
    public void loadRecordEntries(int metric) {
        if (metric == 0) {
            // Metrics 0–6 read their weekly records from healthRecordQuery, while 7 and 8 use
            // vitalRecordQuery.
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("WEIGHT", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 1) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("FAT", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 2) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("WATER", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 3) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("MUSCLE", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 4) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("BONES", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 5) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("CALORIE", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 6) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.queryWeekRecords("BMI", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 7) {
            // Metric 7 needs three queries, pulse for the bars and SBP and DBP for the lines, each
            // indexed from 0. The three lists are aligned only by position, not by any date
            // carried with the records.
            List<HealthInfoEntity> heartRateRecords = vitalRecordQuery.getWeeklyHealthInfo("PULSE", user.getId());
            for (int i = 0; i < heartRateRecords.size(); i++) {
                String value = heartRateRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
            List<HealthInfoEntity> systolicRecords = vitalRecordQuery.getWeeklyHealthInfo("SBP", user.getId());
            for (int i = 0; i < systolicRecords.size(); i++) {
                String value = systolicRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                systolicEntries.add(new Entry(Float.parseFloat(value), i));
            }
            List<HealthInfoEntity> diastolicRecords = vitalRecordQuery.getWeeklyHealthInfo("DBP", user.getId());
            for (int i = 0; i < diastolicRecords.size(); i++) {
                String value = diastolicRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                diastolicEntries.add(new Entry(Float.parseFloat(value), i));
            }
        } else if (metric == 8) {
            // Blood glucose is the only metric other than 7 taken from vitalRecordQuery on the
            // weekly path.
            List<HealthInfoEntity> allRecords = vitalRecordQuery.getWeeklyHealthInfo("GLU", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        }
    }

    /**
     * Used when pointCount is 12. The query already returns float averages, so no number check is
     * needed. Every metric comes from healthRecordQuery's last 12 months, as the labels are.
     */
    public void loadFloatEntries(int metric) {
        if (metric == 0) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("WEIGHT", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                // Each Float is unboxed into the float that BarEntry takes, so a null element in
                // the returned list would throw a NullPointerException.
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 1) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("FAT", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 2) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("WATER", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 3) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("MUSCLE", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 4) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("BONES", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 5) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("CALORIE", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 6) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("BMI", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        } else if (metric == 7) {
            // For metric 7 the pulse, SBP and DBP averages also come from healthRecordQuery,
            // unlike the weekly path.
            List<Float> heartRateRecords = healthRecordQuery.getYearlyAverages("PULSE", user.getId());
            for (int i = 0; i < heartRateRecords.size(); i++) {
                barEntries.add(new BarEntry(heartRateRecords.get(i), i));
            }

            List<Float> systolicRecords = healthRecordQuery.getYearlyAverages("SBP", user.getId());
            for (int i = 0; i < systolicRecords.size(); i++) {
                systolicEntries.add(new Entry(systolicRecords.get(i), i));
            }

            List<Float> diastolicRecords = healthRecordQuery.getYearlyAverages("DBP", user.getId());
            for (int i = 0; i < diastolicRecords.size(); i++) {
                diastolicEntries.add(new Entry(diastolicRecords.get(i), i));
            }
        } else if (metric == 8) {
            List<Float> allRecords = healthRecordQuery.getYearlyAverages("GLU", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                barEntries.add(new BarEntry(allRecords.get(i), i));
            }
        }
    }

    /**
     * 30-day loader (pointCount 6, reached from period 2). It repeats the weekly pattern:
     * non-numeric values become 0 and each x index is the record's position. Every metric, 7 and 8
     * included, is queried through healthRecordQuery.getLast30DayRecords.
     */
    public void loadTrendEntries(int metric) {
        if (metric == 0) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("WEIGHT", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 1) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("FAT", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 2) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("WATER", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 3) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("MUSCLE", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 4) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("BONES", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 5) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("CALORIE", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 6) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("BMI", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        } else if (metric == 7) {
            // As on the weekly path, pulse is drawn as bars while SBP and DBP fill the two line
            // lists read by createLineData.
            List<HealthInfoEntity> heartRateRecords = healthRecordQuery.getLast30DayRecords("PULSE", user.getId());
            for (int i = 0; i < heartRateRecords.size(); i++) {
                String value = heartRateRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
            List<HealthInfoEntity> systolicRecords = healthRecordQuery.getLast30DayRecords("SBP", user.getId());
            for (int i = 0; i < systolicRecords.size(); i++) {
                String value = systolicRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                systolicEntries.add(new Entry(Float.parseFloat(value), i));
            }
            List<HealthInfoEntity> diastolicRecords = healthRecordQuery.getLast30DayRecords("DBP", user.getId());
            for (int i = 0; i < diastolicRecords.size(); i++) {
                String value = diastolicRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                diastolicEntries.add(new Entry(Float.parseFloat(value), i));
            }
        } else if (metric == 8) {
            List<HealthInfoEntity> allRecords = healthRecordQuery.getLast30DayRecords("GLU", user.getId());
            for (int i = 0; i < allRecords.size(); i++) {
                String value = allRecords.get(i).getValue();
                if (!numberChecks.isNumber(value)) {
                    value = "0";
                }
                barEntries.add(new BarEntry(Float.parseFloat(value), i));
            }
        }
    }
}
