/*
 * Shows one kind of health measure as a card: weight for type 0, blood pressure for type 1, blood
 * glucose for type 2. The card has an icon, a tappable status title, an optional measure button, a
 * line chart and one row per indicator giving the latest value and the day's average. setValues
 * must be called to set the card up: it picks the title, keys, icon and measure activity, then
 * queries the store on an io thread for each key's latest two readings and the given day's
 * records. Back on the main thread, getCharData turns those results into chart series, refills
 * NormsView, builds a MeasureDetailView dialog and colors the title by health level. The load and
 * these builders share keys, lastValues, preValues and dialog.
 */
package com.welritor.rhealth.ui.cell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoQueryBase;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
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
 * Meets HealthInfoBaseCell by reporting its type and whether the last load gave the chart any
 * points.
 */
public class HealthInfoCell extends FrameLayout implements HealthInfoBaseCell {
    /**
     * Placeholder for a latest or previous reading that is missing or not numeric; getCharData
     * keeps such values out of the status calculation.
     */
    public static final String NODATA = "----";

    private TextView healthInfoText;
    private TextView measureNowText;
    private SimpleChart chart;
    private NormsView normsView;
    private ImageView iconImageView;


    /**
     * Latest and previous raw values, one per key in key order; null until the first load
     * finishes, then replaced by that load's lists on the main thread.
     */
    private List<String> lastValues;
    private List<String> preValues;

    /**
     * Formats averages and deviations to one decimal, so 22.857 becomes 22.9.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * 0 is weight, 1 blood pressure and 2 blood glucose; any other value gives an empty key list.
     */
    private int type;
    private String title;
    /**
     * Indicator codes to query and chart; setValues puts in a new list on each call.
     */
    private List<String> keys;
    /**
     * Built by getCharData; null until the first load completes, and until then a title tap shows
     * a toast instead.
     */
    private AlertDialog dialog;
    /**
     * True until a load yields at least one chart point.
     */
    private boolean ifEmpty = true;
    /**
     * Empty-state text for the chart: "not measured", or "not measured today" when the day is
     * today.
     */
    private String chartNoDataInfo = "未测量";

    /**
     * Every constructor builds the child views at once, so setValues can be called right after
     * construction.
     */
    public HealthInfoCell(Context context) {
        super(context);
        initView(context);
    }

    public HealthInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HealthInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Builds one chart series per key from the day's records. As side effects it rebuilds the
     * norms rows, sets the colored title and replaces the detail dialog. It must run on the main
     * thread after lastValues and preValues are set, as the subscriber does.
     */
    private List<SimpleChartData> getCharData(List<List<HealthInfoEntity>> entities) {
        List<SimpleChartData> charData = new ArrayList<>();

        // Rows from an earlier load are cleared so each load shows one row per key.
        normsView.removeAllViews();

        int number = entities.size();

        MeasureDetailView detailView = new MeasureDetailView(getContext());
        List<String> lastValuesDigiital = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            // entities are matched to keys by index; on a count mismatch no series or rows are
            // built, leaving an empty chart and a plain title.
            if (keys.size() != number) {
                break;
            }
            List<HealthInfoEntity> entityList = entities.get(i);
            List<Float> floatList = new ArrayList<>();
            String key = keys.get(i);
            String nameDisplay = HealthIndicator.getDisplayName(key);
            float standard = HealthIndicator.getStandardValue(key);
            // The index guard and isNumber turn a short list or a non-numeric string into NODATA.
            String lastValue = lastValues.size() > i && NumberChecks.isNumber(lastValues.get(i)) ? lastValues.get(i) : NODATA;
            String preValue = preValues.size() > i && NumberChecks.isNumber(preValues.get(i)) ? preValues.get(i) : NODATA;

            if (!lastValue.equals(NODATA)) {
                lastValuesDigiital.add(lastValue);
            }
            detailView.addResultRow(nameDisplay, key, lastValue, standard);

            float average = 0;
            int ifNumberInt = 0;
            int count = entityList.size();
            for (int j = 0; j < count; j++) {
                HealthInfoEntity entity = entityList.get(j);
                String value = entity.getValue();
                if (NumberChecks.isNumber(value)) {
                    float floatValue = Float.parseFloat(value);
                    floatList.add(floatValue);
                    average += floatValue;
                    ifNumberInt++;
                }
            }
            // With no numeric records this is 0/0, a float NaN, so the row below prints "0" when
            // ifNumberInt is 0. Example: values 70.2 and 70.6 give 70.4.
            average /= ifNumberInt;

            normsView.addRow(nameDisplay, key, lastValue,
                    ifNumberInt > 0 ? decimalFormat.format(average) : "0", preValue);

            // Non-numeric record values are left out of the series, so a series can be shorter
            // than its entity list.
            SimpleChartData simpleChartData = new SimpleChartData(floatList, nameDisplay);
            simpleChartData.setStandardData(standard);
            simpleChartData.setColor(HealthIndicator.getColorRes(key));
            charData.add(simpleChartData);
        }
        // Status, level and suggestion are computed only when some latest value is numeric; level
        // stays 5 if no type branch below applies.
        if (lastValuesDigiital.size() > 0) {

            HomeUserEntity user = UserSession.getInstance().getUser();
            FamilyMember member = new FamilyMember(user.getId());
            int level = 5;

            String status = "";
            String suggest = "";

            if (this.type == 0) {
                // Body mass index from the latest weight and the member's height, with the 10000
                // factor fitting a height in centimetres: 70 / (175 × 175) × 10000 ≈ 22.86.
                float height = Float.parseFloat(member.getHeight());
                float bmi = Float.valueOf(lastValuesDigiital.get(0)) / (height * height) * 10000;
                status = HealthIndicator.getStatus(HealthIndicator.BMI.getCode(), bmi, member);
                level = HealthIndicator.getLevel(HealthIndicator.BMI.getCode(), bmi, member);
                suggest = HealthIndicator.getSuggestion(HealthIndicator.BMI.getCode(), bmi, member);
            } else if (this.type == 1 && lastValuesDigiital.size() > 1) {
                int sbpLevel =HealthIndicator.getLevel(HealthIndicator.SBP.getCode(), Float.valueOf(lastValuesDigiital.get(0)), member);
                int dbpLevel =HealthIndicator.getLevel(HealthIndicator.DBP.getCode(), Float.valueOf(lastValuesDigiital.get(1)), member);

                // The higher level wins, and status and suggestion come from that reading; on a
                // tie DBP is used. Example: SBP level 7 and DBP level 5 give level 7 with the SBP
                // status.
                level = sbpLevel > dbpLevel ? sbpLevel : dbpLevel;
             status = HealthIndicator.getStatus(sbpLevel > dbpLevel ? HealthIndicator.SBP.getCode() : HealthIndicator.DBP.getCode(), sbpLevel > dbpLevel ? Float.valueOf(lastValuesDigiital.get(0)) : Float.valueOf(lastValuesDigiital.get(1)), member);
                suggest = HealthIndicator.getSuggestion(sbpLevel > dbpLevel ? HealthIndicator.SBP.getCode() : HealthIndicator.DBP.getCode(), sbpLevel > dbpLevel ? Float.valueOf(lastValuesDigiital.get(0)) : Float.valueOf(lastValuesDigiital.get(1)), member);
            } else if (this.type == 2) {
                status = HealthIndicator.getStatus(HealthIndicator.GLU.getCode(), Float.valueOf(lastValuesDigiital.get(0)), member);
                level = HealthIndicator.getLevel(HealthIndicator.GLU.getCode(), Float.valueOf(lastValuesDigiital.get(0)), member);
                suggest = HealthIndicator.getSuggestion(HealthIndicator.GLU.getCode(), Float.valueOf(lastValuesDigiital.get(0)), member);
            }

            // level 5 is normal: above is shown red, below blue
            int color = 0;
            if (level > 5) {
                color = getResources().getColor(com.welritor.android.R.color.md_red_400);
            } else if (level < 5) {
                color = getResources().getColor(com.welritor.android.R.color.md_blue_300);
            } else {
                color = getResources().getColor(com.welritor.android.R.color.md_green_400);
            }

            String textInfo = this.title + " " + status + " ";
            SpannableString info = new SpannableString(textInfo);
            // The span covers only the status between the two spaces: a 2-character title and a
            // 4-character status give text of length 8 and a span of [3, 7).
            info.setSpan(new ForegroundColorSpan(color), title.length() + 1, info.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            healthInfoText.setText(info);

            // Added after all result rows, so the dialog ends with "Your <title> is: <status>" and
            // the suggestion, both in the level color.
            detailView.addNoteRow("您的" + this.title + "属于：" + status, color, suggest);
        } else {
            // Without a numeric latest value the title has no status and keeps the view's default
            // text color.
            healthInfoText.setText(this.title + " ");
        }

        // A new dialog is made on every load, even with no data, and replaces the one that title
        // taps show.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(detailView);
        dialog = builder.create();
        // The listener reads the dialog field when tapped, so it dismisses whichever dialog is
        // current.
        detailView.setCloseListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return charData;
    }


    @Override
    public int getType() {
        return type;
    }

    /**
     * Places the children in the FrameLayout at fixed dp offsets: icon on the left, title
     * top-left, measure button top-right, chart below the title and the norms rows below the
     * chart. The icon carries the drag_handle id.
     */
    public void initView(Context context) {
        setBackgroundResource(R.drawable.corner_background);

        iconImageView = new ImageView(context);
        iconImageView.setId(R.id.drag_handle);
        addView(iconImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));


        healthInfoText = new TextView(context);
        healthInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        healthInfoText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_900));
        healthInfoText.setGravity(Gravity.CENTER_VERTICAL);
        healthInfoText.setBackgroundResource(R.drawable.list_selector);
        healthInfoText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

        Drawable infoIcon = getResources().getDrawable(R.drawable.ic_info_white_24dp);
        // setCompoundDrawables needs explicit bounds, so the icon's minimum size is used.
        infoIcon.setBounds(0, 0, infoIcon.getMinimumWidth(), infoIcon.getMinimumHeight());
        // LightingColorFilter multiplies each channel by the first color and then adds the second,
        // which tints the white icon.
        infoIcon.setColorFilter(new LightingColorFilter(0XFF, 0x64B5F6));
        healthInfoText.setCompoundDrawables(null, null, infoIcon, null);
        addView(healthInfoText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.TOP | Gravity.LEFT, 64, 4, 0, 0));

        measureNowText = new TextView(context);
        measureNowText.setText("点我测量");
        measureNowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        measureNowText.setGravity(Gravity.CENTER);
        measureNowText.setClickable(true);
        measureNowText.setTextColor(getResources().getColor(R.color.text_primary));
        measureNowText.setBackgroundResource(R.drawable.list_selector);
        // Stays hidden until setValues sees that the requested day is today.
        measureNowText.setVisibility(View.GONE);
        measureNowText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        addView(measureNowText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.TOP | Gravity.RIGHT, 0, 4, 0, 0));

        chart = new SimpleChart(context);
        addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 80, Gravity.TOP | Gravity.LEFT, 72, 42, 8, 0));

        normsView = new NormsView(context);
        addView(normsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 80, 118, 16, 0));
    }

    @Override
    public boolean isEmpty() {
        return this.ifEmpty;
    }


    /**
     * Activity started by the measure button, chosen by type in setValues; a type outside 0 to 2
     * leaves whatever an earlier call set.
     */
    Intent intent = null;

    /**
     * Sets up the card for a type, user and day, then loads the data asynchronously; the views
     * change only when the load finishes on the main thread. day is compared with
     * Calendar.DAY_OF_WEEK, so it uses that scale, and the same value goes to the store queries.
     */
    public void setValues(int type, final String userID, final int day) {

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Only the current weekday gets the measure button and the "not measured today" chart
        // text.
        if (day == today) {
            measureNowText.setVisibility(View.VISIBLE);
            chartNoDataInfo = "今日未测量";
        } else {
            measureNowText.setVisibility(View.GONE);
            chartNoDataInfo = "未测量";
        }
        this.type = type;

        // A new list rather than clear(), because a load still running holds the old list and the
        // subscriber tells loads apart by list identity.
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

        // Listeners are attached again on each call; they read title, dialog and intent at tap
        // time, so they follow the latest load.
        healthInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.show();
                } else {
                    Toast.makeText(getContext(), "尚未进行" + title + "测量，请测量后再进行查看！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        measureNowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intent != null) {
                    getContext().startActivity(intent);
                }
            }
        });

        // Lists captured for this load alone, so a later setValues call cannot change what this
        // load fills.
        final List<String> loadKeys = keys;
        final List<String> loadLastValues = new ArrayList<>();
        final List<String> loadPreValues = new ArrayList<>();

        // observeOn(io) makes the database queries in map run off the main thread. The latest and
        // previous values are collected there into per-load lists, handed to lastValues and
        // preValues on the main thread, and read by getCharData.
        Observable.just(new Object[]{userID, day})
                .observeOn(Schedulers.io())
                .map(new Func1<Object[], List<List<HealthInfoEntity>>>() {
                    @Override
                    public List<List<HealthInfoEntity>> call(Object[] healthInfoStores) {
                        HealthInfoQueryBase healthInfoBase = new HealthInfoStore();
                        List<List<HealthInfoEntity>> healthInfoEntities = new ArrayList<>();
                        List<String> keys = loadKeys;
                        List<String> lastValues = loadLastValues;
                        List<String> preValues = loadPreValues;

                        for (int i = 0; i < keys.size(); i++) {
                            String healthCode = keys.get(i);
                            // result holds the latest reading at index 0 and the one before it at
                            // index 1, with null for an absent record.
                            List<HealthInfoEntity> result = healthInfoBase.getLatestTwoRecords(day, userID, healthCode);

                            HealthInfoEntity last = result.get(0);
                            HealthInfoEntity pre = result.get(1);

                            if (last != null) {
                                lastValues.add(last.getValue());
                            } else {
                                lastValues.add(NODATA);
                            }

                            if (pre != null) {
                                preValues.add(pre.getValue());
                            } else {
                                preValues.add(NODATA);
                            }

                            // If the day has records, the last reading before the day starts is
                            // put first, and a single entry is repeated so the series has at least
                            // two points. Example: one morning reading and no earlier record gives
                            // [r, r]; with an earlier record the list is [before, r].
                            List<HealthInfoEntity> entities = healthInfoBase.getDayRecords(day, userID, healthCode);
                            if (entities.size() > 0) {
                                HealthInfoEntity beforeEntity = healthInfoBase.getLatestRecordBeforeDayStart(day, userID, healthCode);
                                if (beforeEntity != null) {
                                    entities.add(0, beforeEntity);
                                }
                                if (entities.size() == 1) {
                                    entities.add(entities.get(0));
                                }
                            }

                            // Added even when empty, which keeps healthInfoEntities index-aligned
                            // with keys as getCharData requires.
                            healthInfoEntities.add(entities);
                        }
                        return healthInfoEntities;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<HealthInfoEntity>>>() {
                    @Override
                    public void call(List<List<HealthInfoEntity>> lists) {
                        // A later setValues has replaced keys, so this load is stale.
                        if (keys != loadKeys) {
                            return;
                        }
                        lastValues = loadLastValues;
                        preValues = loadPreValues;
                        // Reset before the check and cleared by the first series with a point; a
                        // day with no numeric records for any key leaves it true.
                        ifEmpty = true;
                        List<SimpleChartData> simpleChartDatas = getCharData(lists);
                        chart.setData(simpleChartDatas);
                        chart.setNoDataInfo(chartNoDataInfo);
                        for (SimpleChartData chartData : simpleChartDatas) {
                            if (chartData.size() > 0) {
                                ifEmpty = false;
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Vertical list with one row per indicator: a color swatch, the name, the latest value with a
     * trend arrow, and the day's average. getCharData clears and refills it on each load.
     */
    class NormsView extends LinearLayout {

        public NormsView(Context context) {
            super(context);

            setupLayout();
        }

        private void setupLayout() {
            setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * name is the display name, averageValue the average of the day's series, and preValue the
         * reading before latestValue.
         */
        public void addRow(String name, String valueCode, String latestValue, String averageValue, String preValue) {

            // The indicator's color resource tints both the swatch and the name.
            int colorRes = HealthIndicator.getColorRes(valueCode);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);

            View sign = new View(getContext());
            sign.setBackgroundColor(getResources().getColor(colorRes));

            TextView nameView = new TextView(getContext());
            nameView.setText(name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameView.setTextColor(getResources().getColor(colorRes));
            nameView.setGravity(Gravity.CENTER_VERTICAL);

            TextView latestView = new TextView(getContext());
            latestView.setGravity(Gravity.CENTER_VERTICAL);


            latestView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // A missing latest value is shown as 0.
            latestView.setText(" " + (NumberChecks.isNumber(latestValue) ? latestValue : "0"));
            float current = NumberChecks.isNumber(latestValue) ? Float.parseFloat(latestValue) : 0;
            // Missing values count as 0 when the arrow is chosen, so a positive latest value with
            // no previous reading points up.
            float previous = NumberChecks.isNumber(preValue) ? Float.parseFloat(preValue) : 0;
            // The arrow's direction comes from comparing current with previous, and its color from
            // current's level: above 5 red, below 5 blue, 5 green. colorID starts at the green
            // variant for the direction and is reassigned for red or blue. Example: previous 120
            // and current 145 at level 7 give the red up arrow.
            int level = HealthIndicator.getLevel(valueCode, current);
            // blood pressure one level above normal still counts as green
            Drawable drawable;
            int colorID = R.drawable.ic_tend_up_green;
            if (current > previous) {
                if (level > 5) {
                    if (((valueCode.equals(HealthIndicator.SBP.getCode()) || valueCode.equals(HealthIndicator.DBP.getCode())) && level <= 6)) {
                        drawable = getResources().getDrawable(colorID);
                    } else drawable = getResources().getDrawable(colorID = R.drawable.ic_tend_up_red);
                } else if (level != 5) {
                    drawable = getResources().getDrawable(colorID = R.drawable.ic_tend_up_blue);
                } else {
                    drawable = getResources().getDrawable(colorID);
                }
            } else if (current < previous) {
                colorID = R.drawable.ic_tend_down_green;
                if (level > 5) {
                    if (((valueCode.equals(HealthIndicator.SBP.getCode()) || valueCode.equals(HealthIndicator.DBP.getCode())) && level <= 6)) {
                        drawable = getResources().getDrawable(colorID);
                    } else drawable = getResources().getDrawable(colorID = R.drawable.ic_tend_down_red);
                } else if (level != 5) {
                    drawable = getResources().getDrawable(colorID = R.drawable.ic_tend_down_blue);
                } else {
                    drawable = getResources().getDrawable(colorID);
                }
            } else {
                colorID = R.drawable.ic_tend_flat_green;
                if (level > 5) {
                    if (((valueCode.equals(HealthIndicator.SBP.getCode()) || valueCode.equals(HealthIndicator.DBP.getCode())) && level <= 6)) {
                        drawable = getResources().getDrawable(colorID);
                    } else drawable = getResources().getDrawable(colorID = R.drawable.ic_tend_flat_red);
                } else if (level != 5) {
                    drawable = getResources().getDrawable(colorID = R.drawable.ic_tend_flat_blue);
                } else {
                    drawable = getResources().getDrawable(colorID);
                }
            }

            // Bounds must be set for setCompoundDrawables to draw the arrow.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            latestView.setCompoundDrawables(drawable, null, null, null);

            TextView averageView = new TextView(getContext());
            averageView.setGravity(Gravity.CENTER_VERTICAL);
            // averageValue comes already formatted from getCharData, and is "0" when no record was
            // numeric.
            averageView.setText(" " + averageValue);
            averageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            Drawable iconEqual = getResources().getDrawable(R.drawable.ic_remove_white_24dp);
            iconEqual.setBounds(0, 0, iconEqual.getMinimumWidth(), iconEqual.getMinimumHeight());
            // A zero multiplier drops the source color, so the icon is drawn in the added color
            // only.
            iconEqual.setColorFilter(new LightingColorFilter(0, 0xc9c9c9));
            averageView.setCompoundDrawables(iconEqual, null, null, null);

            row.addView(sign, LayoutHelper.createLinear(10, 10, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
            row.addView(nameView, LayoutHelper.createLinear(80, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            row.addView(latestView, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            row.addView(averageView, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            // A 4 dp bottom margin separates the rows.
            addView(row, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 4));
        }
    }

    /**
     * Content of the detail dialog: a header with a close button, then a result row and divider
     * for each key, and an optional closing note. As a non-static inner class it shares the cell's
     * decimalFormat.
     */
    private class MeasureDetailView extends LinearLayout {

        private ImageView closeButton;

        public MeasureDetailView(Context context) {
            super(context);
            initHeader(context);
        }

        /**
         * Two lines in the level color, the status sentence and then the suggestion; the second
         * has no top margin, so the two read as one note.
         */
        private void addNoteRow(String content, int color, String suggest) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setText(content);
            textView.setTextColor(color);

            addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));

            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setText(suggest);
            textView.setTextColor(color);

            addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        }

        /**
         * Header bar 48 dp tall: the title takes the spare width by weight 1 and the close button
         * keeps its own width. The button is stored for setCloseListener, which is why the
         * constructor runs this first.
         */
        private void initHeader(Context context) {
            setOrientation(VERTICAL);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(HORIZONTAL);
            linearLayout.setBackgroundResource(R.drawable.actionbar_border_blue);

            TextView textView = new TextView(context);
            textView.setText("最新测量");
            textView.setTextColor(0XFFFFFFFF);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 0, 0));

            ImageView button = new ImageView(context);
            button.setImageResource(R.drawable.ic_close_white);
            button.setBackgroundResource(R.drawable.list_selector);
            button.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

            linearLayout.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

            this.closeButton = button;
            addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }

        /**
         * Row with the name, the measured value, and a right-aligned deviation from the standard
         * plus status, followed by a 1-pixel divider.
         */
        public void addResultRow(String name, String valueCode, String value, float standard) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);

            TextView textView1 = new TextView(getContext());
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView1.setGravity(Gravity.CENTER_VERTICAL);

            TextView textView2 = new TextView(getContext());
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView2.setGravity(Gravity.CENTER_VERTICAL);

            TextView textView3 = new TextView(getContext());
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            textView1.setText(name);
            // Labels the value as the measured value; value may be NODATA.
            textView2.setText("测量值：" + value);
            // The outer text views split the leftover width 1.3 to 1, and the value keeps its own
            // width.
            row.addView(textView1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.3f));
            row.addView(textView2, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            row.addView(textView3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

            addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));

            View line = new View(getContext());
            line.setBackgroundColor(0XFFd9d9d9);
            LayoutParams params = new LayoutParams(LayoutHelper.MATCH_PARENT, 1);
            params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            line.setLayoutParams(params);
            addView(line);


            if (NumberChecks.isNumber(value)) {
                float current = Float.parseFloat(value);
                // This overload takes no family member, unlike the status calculation in
                // getCharData.
                int level = HealthIndicator.getLevel(valueCode, current);
                String status = HealthIndicator.getStatus(valueCode, current);
                int cellColor = 0;
                // Same color rules as the trend arrow, plus brown for a negative level.
                if (level > 5) {
                    if (((valueCode.equals(HealthIndicator.SBP.getCode()) || valueCode.equals(HealthIndicator.DBP.getCode())) && level <= 6)) {
                        cellColor = getResources().getColor(com.welritor.android.R.color.md_green_400);
                    } else cellColor = getResources().getColor(com.welritor.android.R.color.md_red_400);
                } else if (level != 5) {
                    cellColor = level < 5 && level >= 0 ? getResources().getColor(com.welritor.android.R.color.md_blue_300) : getResources().getColor(com.welritor.android.R.color.md_brown_300);
                } else {
                    cellColor = getResources().getColor(com.welritor.android.R.color.md_green_400);
                }
                textView3.setTextColor(cellColor);
                // Deviation from the standard: 135 against 120 gives "+15.0" and 110 gives
                // "-10.0"; a deviation of zero shows only the status.
                float deta = current - standard;
                String detaString = deta > 0 ? "+" + decimalFormat.format(deta) : decimalFormat.format(deta);
                if (deta == 0) {
                    textView3.setText(status);
                } else {
                    textView3.setText(detaString + " " + status);
                }
            } else {
                // Non-numeric values, NODATA among them, show as "not measured" in brown.
                textView3.setTextColor(getResources().getColor(com.welritor.android.R.color.md_brown_300));
                textView3.setText("未测量");
            }
        }

        /**
         * Works only after initHeader has stored the button, which the constructor makes sure of.
         */
        public void setCloseListener(OnClickListener listener) {
            closeButton.setOnClickListener(listener);
        }
    }
}
