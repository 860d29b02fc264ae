/*
 * Builds a card that shows one member's readings of one health indicator for a given day: weight,
 * blood pressure (two keys) or glucose. setValues chooses the indicator keys, icon and measure
 * screen from the type. It then loads, on an IO thread, each key's latest two readings and that
 * day's records. Back on the main thread, getCharData turns them into chart series, per-key trend
 * rows in NormsView, value rows in LatestValuesView and a coloured verdict in the header. The
 * fields keys, lastValues and preValues are shared between the query and the rendering, and a
 * result is drawn only if no newer setValues call has replaced keys.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoQueryBase;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.ui.components.SimpleChart;
import com.welritor.rhealth.library.ui.components.SimpleChartData;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.activity.BPMeasureActivity;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.WeightMeasureActivity;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The card's top is a rounded frame holding the icon, header text, measure button, chart and trend
 * rows, and below it a separate panel with the latest values.
 */
public class SingleHealthInfoCell extends LinearLayout implements HealthInfoBaseCell {

    private TextView healthInfoText;
    private ImageView iconImageView;

    /**
     * Holds one series per key, filled each time a query result arrives.
     */
    private SimpleChart chart;
    private LatestValuesView infoView;
    private NormsView normsView;
    private TextView measureNowText;
    /**
     * A fresh list is made on every setValues call, so the query result can use its identity to
     * tell whether it is stale.
     */
    private List<String> keys;
    /**
     * Latest reading per key, aligned by index with keys; NODATA where a key has no reading.
     */
    private List<String> lastValues;
    /**
     * Reading before the latest, per key, aligned with keys the same way; used for the trend arrow
     * in NormsView.
     */
    private List<String> preValues;
    /**
     * 0, 1 or 2 as passed to setValues; getCharData uses it to choose how the verdict is computed.
     */
    private int type;
    private String title;
    /**
     * Keeps one decimal place, so an average of 61.1666 shows as "61.2" and a difference of -2 as
     * "-2.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Stays true until a query result contains at least one series with points; reset to true
     * before each result is checked.
     */
    private boolean ifEmpty = true;
    /**
     * Placeholder stored when a record is missing; it is not numeric, so every isNumber check
     * treats it as absent.
     */
    public static final String NODATA = "----";
    /**
     * Caption the chart shows when it has no data; setValues switches it to a today-specific
     * variant when the requested day matches the current day of week.
     */
    private String chartNoDataInfo = "未测量";
    /**
     * Read when the button is clicked rather than captured, so a click always opens the screen
     * chosen by the latest setValues call.
     */
    Intent intent = null;

    /**
     * All three constructors build the same view tree, so the child views exist before setValues
     * is ever called.
     */
    public SingleHealthInfoCell(Context context) {
        super(context);
        initView(context);
    }

    public SingleHealthInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleHealthInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    public int getType() {
        // Reports the type from the last setValues call, or 0 if it was never called.
        return type;
    }

    /**
     * Builds the child views once; their content is filled later by setValues and getCharData.
     */
    public void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff0f0f0);// 浅灰背景
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(R.drawable.corner_background);
        addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        iconImageView = new ImageView(context);
        // The icon view carries the drag_handle id, so code that looks up that id inside the cell
        // finds the icon.
        iconImageView.setId(R.id.drag_handle);
        frameLayout.addView(iconImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        healthInfoText = new TextView(context);
        healthInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        healthInfoText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_900));
        healthInfoText.setGravity(Gravity.CENTER_VERTICAL);
        healthInfoText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        frameLayout.addView(healthInfoText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.LEFT | Gravity.TOP, 64, 4, 0, 0));

        measureNowText = new TextView(context);
        measureNowText.setText("点我测量");
        measureNowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        measureNowText.setGravity(Gravity.CENTER);
        measureNowText.setClickable(true);
        measureNowText.setTextColor(getResources().getColor(R.color.text_primary));
        measureNowText.setBackgroundResource(R.drawable.list_selector);
        // Hidden here; setValues shows it only when the requested day is today.
        measureNowText.setVisibility(View.GONE);
        measureNowText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        frameLayout.addView(measureNowText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.RIGHT | Gravity.TOP, 0, 4, 0, 0));


        chart = new SimpleChart(context);
        frameLayout.addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 80, Gravity.LEFT | Gravity.TOP, 72, 42, 8, 0));

        // Trend rows sit below the chart inside the same frame and are rebuilt on every result.
        normsView = new NormsView(context);
        frameLayout.addView(normsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 80, 118, 16, 0));


        // The latest-values panel is a sibling of the frame, not a child, so it appears beneath
        // the rounded card.
        infoView = new LatestValuesView(context);
        addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));

    }

    /**
     * Converts the per-key record lists into chart series and rebuilds both row views as a side
     * effect. It relies on lastValues and preValues already being set. Each key yields one measure
     * row, one trend row and one series, then the verdict row is appended last.
     */
    private List<SimpleChartData> getCharData(List<List<HealthInfoEntity>> entities) {

        // Both row views are emptied first, so showing a new result never stacks rows on top of
        // the old ones.
        normsView.removeAllViews();
        List<SimpleChartData> result = new ArrayList<>();
        int size = entities.size();
        infoView.clearRows();
        // Collects only the numeric latest values. So when its size equals keys.size(), every key
        // has a number, and index 0 and 1 line up with the first and second key.
        List<String> lastAgoraValue = new ArrayList<>();
        // If the result list and keys differ in length, no rows or series are produced at all.
        for (int i = 0; i < size && keys.size() == size; i++) {
            List<HealthInfoEntity> pointList = entities.get(i);
            List<Float> numberList = new ArrayList<>();
            String key = keys.get(i);
            String key_title = HealthIndicator.getDisplayName(key);
            float standardValue = HealthIndicator.getStandardValue(key);
            String value;
            // The size checks keep a short lastValues or preValues list from throwing; missing or
            // non-numeric entries become NODATA.
            if (lastValues.size() > i && NumberChecks.isNumber(lastValues.get(i))) {
                value = lastValues.get(i);
                lastAgoraValue.add(value);
            } else {
                value = NODATA;
            }
            String preValue;
            if (preValues.size() > i && NumberChecks.isNumber(preValues.get(i))) {
                preValue = preValues.get(i);
            } else {
                preValue = NODATA;
            }
            infoView.addMeasureRow(key_title, key, value, standardValue);
            int length = pointList.size();
            float number;
            float sum = 0;
            int count = 0;
            // Non-numeric record values are skipped, so they neither appear in the series nor
            // count toward the average.
            for (int j = 0; j < length; j++) {
                String numberStr = pointList.get(j).getValue();
                if (NumberChecks.isNumber(numberStr)) {
                    number = Float.parseFloat(numberStr);
                    numberList.add(number);
                    sum += number;
                    count++;
                }
            }
            String averageValue;
            // With points 60, 61 and 62.5, sum 183.5 divided by count 3 gives 61.1666, which is
            // formatted as "61.2". With no numeric points the average shows "0".
            if (count > 0) {
                averageValue = decimalFormat.format(sum / count);
            } else {
                averageValue = "0";
            }
            normsView.addRow(key_title, key, value, averageValue, preValue);
            SimpleChartData data = new SimpleChartData(numberList, key_title);
            data.setStandardData(standardValue);
            data.setColor(HealthIndicator.getColorRes(key));
            result.add(data);
        }
        // Unless every latest value is numeric, the header shows just the title and no verdict
        // row is added.
        if (lastAgoraValue.size() > 0 && lastAgoraValue.size() == keys.size()) {
            // Level 5 is treated as the normal band: values above it are coloured red, values
            // below it blue.
            int level = 5;
            int resId;
            String status = "";
            String suggest = "";
            if (type == 0) {
                float value = Float.valueOf(lastAgoraValue.get(0));
                status = HealthIndicator.getStatus(HealthIndicator.WEIGHT.getCode(), value);
                level = HealthIndicator.getLevel(HealthIndicator.WEIGHT.getCode(), value);
                suggest = HealthIndicator.getSuggestion(HealthIndicator.WEIGHT.getCode(), value);
            } else if (type == 1) {
                // For blood pressure, the worse of the two levels decides the verdict. If SBP is
                // level 7 and DBP is level 5, the level is 7 and the status and suggestion come
                // from SBP. On a tie, DBP is used.
                int level_sbp = HealthIndicator.getLevel(HealthIndicator.SBP.getCode(), Float.valueOf(lastAgoraValue.get(0)));
                int level_dbp = HealthIndicator.getLevel(HealthIndicator.DBP.getCode(), Float.valueOf(lastAgoraValue.get(1)));
                level = level_sbp > level_dbp ? level_sbp : level_dbp;
                status = HealthIndicator.getStatus(level_sbp > level_dbp ? HealthIndicator.SBP.getCode() : HealthIndicator.DBP.getCode(),
                        level_sbp > level_dbp ? Float.valueOf(lastAgoraValue.get(0)) : Float.valueOf(lastAgoraValue.get(1)));
                suggest = HealthIndicator.getSuggestion(level_sbp > level_dbp ? HealthIndicator.SBP.getCode() : HealthIndicator.DBP.getCode(), level_sbp > level_dbp ? Float.valueOf(lastAgoraValue.get(0)) : Float.valueOf(lastAgoraValue.get(1)));
            } else if (type == 2) {
                status = HealthIndicator.getStatus(HealthIndicator.GLU.getCode(), Float.valueOf(lastAgoraValue.get(0)));
                level = HealthIndicator.getLevel(HealthIndicator.GLU.getCode(), Float.valueOf(lastAgoraValue.get(0)));
                suggest = HealthIndicator.getSuggestion(HealthIndicator.GLU.getCode(), Float.valueOf(lastAgoraValue.get(0)));
            }
            if (level > 5) {
                resId = com.welritor.android.R.color.md_red_400;
            } else if (level < 5) {
                resId = com.welritor.android.R.color.md_blue_300;
            } else {
                resId = com.welritor.android.R.color.md_green_400;
            }
            int color = getResources().getColor(resId);
            // The text is title, space, status, space. The span runs from title.length()+1 to
            // length-1, which colours exactly the status. For example, a 2-character title and a
            // 2-character status make 6 characters, so the span covers [3, 5).
            String allText = title + " " + status + " ";
            SpannableString allSpannableString = new SpannableString(allText);
            allSpannableString.setSpan(new ForegroundColorSpan(color), title.length() + 1, allSpannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            healthInfoText.setText(allSpannableString);
            // The verdict row is added after all measure rows, so it always sits at the bottom of
            // the latest-values panel.
            infoView.addTextRow("您的" + title + "属于：" + status, color, suggest);
        } else {
            healthInfoText.setText(title + " ");
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Stays true before the first result arrives, and also when every series came back without
        // points.
        return ifEmpty;
    }

    /**
     * Binds the cell to one indicator type, member and day, and starts the asynchronous load. day
     * is compared with Calendar.DAY_OF_WEEK and passed unchanged to the store queries. The lists
     * used by the query are fresh per call, so a slow earlier query cannot write into the lists of
     * a newer one.
     */
    public void setValues(int type, final String memberId, final int day) {
        Calendar calendar = Calendar.getInstance();
        int day_Now = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == day_Now) {
            measureNowText.setVisibility(View.VISIBLE);
            chartNoDataInfo = "今日未测量";
        } else {
            measureNowText.setVisibility(View.GONE);
            chartNoDataInfo = "未测量";
        }
        this.type = type;
        // Types other than 0, 1 and 2 leave keys empty, so the query returns an empty result and
        // no rows are built.
        keys = new ArrayList<>();
        if (this.type == 0) {
            title = "体重";
            keys.add("WEIGHT");
            iconImageView.setImageResource(R.drawable.icon_weight_48);
            intent = new Intent(getContext(), WeightMeasureActivity.class);
        } else if (this.type == 1) {
            title = "血压";
            keys.add("SBP");
            keys.add("DBP");
            iconImageView.setImageResource(R.drawable.icon_bp_48);
            intent = new Intent(getContext(), BPMeasureActivity.class);
        } else if (this.type == 2) {
            title = "血糖";
            keys.add("GLU");
            iconImageView.setImageResource(R.drawable.icon_glu_48);
            intent = new Intent(getContext(), GluMeasureActivity.class);
        }
        // A new listener is set on each call, but it reads the intent field when clicked, so it
        // follows the latest type.
        measureNowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intent != null) {
                    getContext().startActivity(intent);
                }
            }
        });
        final List<String> queryKeys = keys;
        final List<String> queryLastValues = new ArrayList<String>();
        final List<String> queryPreValues = new ArrayList<String>();
        // Everything after observeOn(Schedulers.io()) runs off the main thread, so the store
        // queries do not block the UI. The second observeOn moves delivery back to the main thread
        // before views are touched.
        Observable.just(new Object[]{memberId, day}).observeOn(Schedulers.io())
                .map(new Func1<Object[], List<List<HealthInfoEntity>>>() {
                    @Override
                    public List<List<HealthInfoEntity>> call(Object[] objects) {
                        HealthInfoQueryBase base = new HealthInfoStore();
                        List<List<HealthInfoEntity>> result = new ArrayList<List<HealthInfoEntity>>();
                        for (int i = 0; i < queryKeys.size(); i++) {
                            String key = queryKeys.get(i);
                            // The code reads indices 0 and 1, so the store must return a list of
                            // at least two elements; a missing record is expected as a null entry,
                            // which becomes NODATA.
                            List<HealthInfoEntity> twoRecords = base.getLatestTwoRecords(day, memberId, key);
                            HealthInfoEntity lastestEntity = twoRecords.get(0);
                            HealthInfoEntity preEntity = twoRecords.get(1);
                            if (lastestEntity != null) {
                                queryLastValues.add(lastestEntity.getValue());
                            } else {
                                queryLastValues.add(NODATA);
                            }
                            if (preEntity != null) {
                                queryPreValues.add(preEntity.getValue());
                            } else {
                                queryPreValues.add(NODATA);
                            }
                            List<HealthInfoEntity> dayRecords = base.getDayRecords(day, memberId, key);
                            // An empty day is left empty, so its series has no points and the
                            // chart shows chartNoDataInfo.
                            if (dayRecords.size() > 0) {
                                // The last reading before the day starts is prepended, so the
                                // day's line begins from the value carried over from earlier.
                                HealthInfoEntity beforeDayRecord = base.getLatestRecordBeforeDayStart(day, memberId, key);
                                if (beforeDayRecord != null) {
                                    dayRecords.add(0, beforeDayRecord);
                                }
                                // A single point is duplicated, so every non-empty series has at
                                // least two points.
                                if (dayRecords.size() == 1) {
                                    dayRecords.add(dayRecords.get(0));
                                }
                            }
                            result.add(dayRecords);
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<HealthInfoEntity>>>() {
                    @Override
                    public void call(List<List<HealthInfoEntity>> datas) {
                        // keys is replaced on every setValues call. If the cell was rebound while
                        // this query ran, the references differ and the outdated result is
                        // dropped.
                        if (keys != queryKeys) {
                            return;
                        }
                        // The query's lists are adopted only now, on the main thread, just before
                        // getCharData reads them.
                        lastValues = queryLastValues;
                        preValues = queryPreValues;
                        ifEmpty = true;
                        // getCharData runs before the emptiness check because it builds the series
                        // that the check then inspects.
                        List<SimpleChartData> chartDatas = getCharData(datas);
                        chart.setData(chartDatas);
                        chart.setNoDataInfo(chartNoDataInfo);
                        for (SimpleChartData data : chartDatas) {
                            if (data.size() > 0) {
                                ifEmpty = false;
                                break;
                            }
                        }
                    }
                });


    }

    /**
     * Bottom panel with a fixed header and divider above rowContainer. Only rowContainer holds
     * per-result rows, so clearing it leaves the header in place.
     */
    private class LatestValuesView extends LinearLayout {

        private LinearLayout rowContainer;

        public LatestValuesView(Context context) {
            super(context);
            setupView(context);
        }

        /**
         * Adds the verdict line and the suggestion beneath it, both in the verdict colour.
         */
        private void addTextRow(String name, int color, String desc) {
            TextView text_name = new TextView(getContext());
            text_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text_name.setText(name);
            text_name.setTextColor(color);
            rowContainer.addView(text_name, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));

            TextView text_desc = new TextView(getContext());
            text_desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text_desc.setText(desc);
            text_desc.setTextColor(color);
            rowContainer.addView(text_desc, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        }

        private void setupView(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.bottom_radius_background);
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(HORIZONTAL);
            TextView textView = new TextView(context);
            textView.setText("当日最新测量");
            textView.setTextColor(getResources().getColor(com.welritor.android.R.color.body_text_1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            titleLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 0, 0));
            addView(titleLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            View view = new View(getContext());
            view.setBackgroundColor(0xffd9d9d9);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            view.setLayoutParams(params);
            addView(view);
            rowContainer = new LinearLayout(context);
            rowContainer.setOrientation(VERTICAL);
            addView(rowContainer,LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

        /**
         * Adds one key's row followed by a divider. The value text is replaced by the difference
         * from the standard and a status when the value is numeric, or by the not-measured caption
         * otherwise.
         */
        public void addMeasureRow(String name, String code, String value, float standard) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView text_name = new TextView(getContext());
            text_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text_name.setGravity(Gravity.CENTER_VERTICAL);
            TextView text_value = new TextView(getContext());
            text_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text_value.setGravity(Gravity.CENTER_VERTICAL);
            TextView text_status = new TextView(getContext());
            text_status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text_status.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            text_name.setText(name);
            text_value.setText("测量值：" + value);

            linearLayout.addView(text_name, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.3f));
            linearLayout.addView(text_value, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            linearLayout.addView(text_status, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));

            rowContainer.addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));
            //分割线
            View view1 = new View(getContext());
            view1.setBackgroundColor(0xffd9d9d9);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params1.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            view1.setLayoutParams(params1);
            rowContainer.addView(view1);

            if (NumberChecks.isNumber(value)) {
                float number = Float.parseFloat(value);
                int level = HealthIndicator.getLevel(code, number);
                String status = HealthIndicator.getStatus(code, number);

                //判断血压的收缩压和舒张压不一样了
                int color;
                // For SBP and DBP, level 6 is still shown green, and only level 7 and above is
                // red. For other keys, any level above 5 is red. A negative level shows brown.
                if (level > 5) {
                    if (code.equals(HealthIndicator.SBP.getCode()) || code.equals(HealthIndicator.DBP.getCode())) {
                        if (level <= 6) {
                            color = getResources().getColor(com.welritor.android.R.color.md_green_400);
                        } else {
                            color = getResources().getColor(com.welritor.android.R.color.md_red_400);
                        }
                    } else {
                        color = getResources().getColor(com.welritor.android.R.color.md_red_400);
                    }
                } else if (level == 5) {
                    color = getResources().getColor(com.welritor.android.R.color.md_green_400);
                } else if (level < 5 && level >= 0) {
                    color = getResources().getColor(com.welritor.android.R.color.md_blue_300);
                } else {
                    color = getResources().getColor(com.welritor.android.R.color.md_brown_300);
                }
                text_value.setTextColor(color);

                // If the value is 72.5 and the standard is 70, the difference is 2.5 and the text
                // becomes "+2.5 " followed by the status. A negative difference keeps the minus
                // sign from the formatter. Only an exact float 0 shows the status alone.
                float difference_value = number - standard;//差值
                String differenceStr = decimalFormat.format(difference_value);
                String result;
                if (difference_value > 0) {
                    differenceStr = "+" + differenceStr;
                }
                if (difference_value == 0) {
                    text_value.setText(status);
                } else {
                    result = differenceStr + " " + status;
                    text_value.setText(result);
                }
            } else {
                int color = getResources().getColor(com.welritor.android.R.color.md_brown_300);
                text_value.setTextColor(color);
                text_value.setText("未测量");
            }
        }

        public void clearRows() {
            if (rowContainer != null) {
                rowContainer.removeAllViews();
            }
        }
    }

    /**
     * Compact per-key rows placed under the chart: a colour swatch, the key name, the latest value
     * with a trend arrow, and the average with a grey marker.
     */
    class NormsView extends LinearLayout {

        public NormsView(Context context) {
            super(context);
            setupView();
        }

        private void setupView() {
            setOrientation(VERTICAL);
        }

        /**
         * Non-numeric recent or previous values count as 0, both in the shown value and in the
         * trend comparison. For example, a recent NODATA against a previous 70 compares 0 with 70
         * and picks a down arrow.
         */
        public void addRow(String name, String code, String recentMeasureValue, String averageValue, String lastMeasureValue) {

            int colorRes = HealthIndicator.getColorRes(code);
            LinearLayout linearLayout = new LinearLayout(getContext());//内部包装
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            View view = new View(getContext());
            view.setBackgroundColor(getResources().getColor(colorRes));

            TextView text_name = new TextView(getContext());
            text_name.setText(name);
            text_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            text_name.setTextColor(getResources().getColor(colorRes));
            text_name.setGravity(Gravity.CENTER_VERTICAL);

            TextView text_value = new TextView(getContext());
            text_value.setGravity(Gravity.CENTER_VERTICAL);
            text_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            text_value.setText(" " + (NumberChecks.isNumber(recentMeasureValue) ? recentMeasureValue : "0"));
            float recentValue = 0;
            float lastValue = 0;
            if (NumberChecks.isNumber(recentMeasureValue)) {
                recentValue = Float.parseFloat(recentMeasureValue);
            }
            if (NumberChecks.isNumber(lastMeasureValue)) {
                lastValue = Float.parseFloat(lastMeasureValue);
            }
            Drawable drawable;
            Resources resources;
            // The level of the recent value only chooses the arrow colour; the direction comes
            // from comparing the recent value with the previous one.
            int levelRecent = HealthIndicator.getLevel(code, recentValue);
            if (recentValue > lastValue) {
                // The colour tiers mirror the measure row: for SBP and DBP, level 6 stays green.
                // Unlike the measure row, any level below 5, including a negative one, is blue
                // here.
                if (levelRecent > 5) {
                    if (code.equals(HealthIndicator.SBP.getCode()) || code.equals(HealthIndicator.DBP.getCode())) {
                        if (levelRecent <= 6) {
                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.ic_tend_up_green);
                        } else {
                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.ic_tend_up_red);
                        }
                    } else {
                        resources = getResources();
                        drawable = resources.getDrawable(R.drawable.ic_tend_up_red);
                    }
                } else if (levelRecent == 5) {
                    resources = getResources();
                    drawable = resources.getDrawable(R.drawable.ic_tend_up_green);
                } else {
                    resources = getResources();
                    drawable = resources.getDrawable(R.drawable.ic_tend_up_blue);
                }
            } else if (recentValue < lastValue) {
                if (levelRecent > 5) {
                    if (code.equals(HealthIndicator.SBP.getCode()) || code.equals(HealthIndicator.DBP.getCode())) {
                        if (levelRecent <= 6) {
                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.ic_tend_down_green);
                        } else {
                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.ic_tend_down_red);
                        }
                    } else {
                        resources = getResources();
                        drawable = resources.getDrawable(R.drawable.ic_tend_down_red);
                    }
                } else if (levelRecent == 5) {
                    resources = getResources();
                    drawable = resources.getDrawable(R.drawable.ic_tend_down_green);
                } else {
                    resources = getResources();
                    drawable = resources.getDrawable(R.drawable.ic_tend_down_blue);
                }
            } else {
                if (levelRecent > 5) {
                    if (code.equals(HealthIndicator.SBP.getCode()) || code.equals(HealthIndicator.DBP.getCode())) {
                        if (levelRecent <= 6) {
                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.ic_tend_flat_green);
                        } else {
                            resources = getResources();
                            drawable = resources.getDrawable(R.drawable.ic_tend_flat_red);
                        }
                    } else {
                        resources = getResources();
                        drawable = resources.getDrawable(R.drawable.ic_tend_flat_red);
                    }
                } else if (levelRecent == 5) {
                    resources = getResources();
                    drawable = resources.getDrawable(R.drawable.ic_tend_flat_green);
                } else {
                    resources = getResources();
                    drawable = resources.getDrawable(R.drawable.ic_tend_flat_blue);
                }
            }
            // setCompoundDrawables uses the drawable's own bounds, so without this setBounds call
            // the arrow would have zero size and not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            text_value.setCompoundDrawables(drawable, null, null, null);

            TextView text_average = new TextView(getContext());
            text_average.setGravity(Gravity.CENTER_VERTICAL);
            text_average.setText(" " + averageValue);
            text_average.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            Drawable ave_drawable = getResources().getDrawable(R.drawable.ic_remove_white_24dp);
            ave_drawable.setBounds(0, 0, ave_drawable.getMinimumWidth(), ave_drawable.getMinimumHeight());
            // A multiply of 0 plus an add of 0xC9C9C9 sets every pixel's RGB to that grey while
            // keeping its alpha, so the icon's shape stays but becomes flat grey.
            ColorFilter filter = new LightingColorFilter(0x0, 0xC9C9C9);
            ave_drawable.setColorFilter(filter);
            text_average.setCompoundDrawables(ave_drawable, null, null, null);

            // The swatch, name, value and average are laid out with fixed widths, so the columns
            // line up across the rows of one NormsView.
            linearLayout.addView(view, LayoutHelper.createLinear(10, 10, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
            linearLayout.addView(text_name, LayoutHelper.createLinear(80, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            linearLayout.addView(text_value, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            linearLayout.addView(text_average, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 4));
        }
    }

}
