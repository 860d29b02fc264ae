/*
 * Shows the results of one physical examination bill, chosen by a GUID in the launching intent, as
 * a list of coloured cards with one card per indicator group. onCreate reads the GUID and then
 * builds the views, and building ends with the first load. Loading reads cached results from the
 * local database on the io scheduler. If none are found it fetches them through PhysicalBillApi.
 * Results from either source are regrouped by groupResults and handed to MeasureGroupAdapter. A
 * failed load shows an error view whose retry control runs the same load again.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.MedicalDataQueries;
import com.welritor.rhealth.data.PhysicalBillApi;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;
import com.welritor.rhealth.ui.cell.MeasureInfoCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BillInfoActivity extends BaseActionBarActivity {

    /**
     * Bill key used by both the database query and the network fetch. It is set by readGuid, which
     * must run before buildUi because buildUi ends by calling loadBill.
     */
    private String billGuid;
    /**
     * Created in buildUi before the first load, because the load callbacks write to it.
     */
    private MeasureGroupAdapter adapter;
    /**
     * Every outcome of loadBill sets its visibility: success from the cache or the network hides
     * it, and a fetch error or a thrown query error shows it.
     */
    private FrameLayout errorLayout;

    private void readGuid() {
        // Null when the intent has no PHYSICAL_BILL_GUID extra. The value goes unchanged to the
        // query and the fetch.
        this.billGuid = getIntent().getStringExtra("PHYSICAL_BILL_GUID");
    }

    private void buildUi() {
        LinearLayout rootContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(rootContainer, actionBar);
        rootContainer.addView(actionBar);
        rootContainer.setBackgroundColor(0xFFF0F0F0);

        actionBar.setTitle("体检报告");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only id -1 is handled here, and it closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        FrameLayout layout = new FrameLayout(this);
        rootContainer.addView(
                layout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        ListView listView = new ListView(this);
        listView.setDivider(null);
        // With the divider drawable removed, this height still leaves an 8dp empty gap between the
        // group cards.
        listView.setDividerHeight(AndroidUtilities.dp(8));
        adapter = new MeasureGroupAdapter();
        listView.setAdapter(adapter);
        layout.addView(
                listView, LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 8
                )
        );

        // The error layout starts hidden and is shown only when the query or network fetch fails. It fills
        // the same FrameLayout as the list and is added after it, so it covers the list when
        // visible.
        errorLayout = new FrameLayout(getApplicationContext());
        errorLayout.setVisibility(View.GONE);

        TextView tvMessage = new TextView(getApplicationContext());
        tvMessage.setText("获取体检信息失败，请检查网络后重试");
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvMessage.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_500));
        TextView tvRetry = new TextView(getApplicationContext());
        tvRetry.setText("点击重试");
        tvRetry.setClickable(true);
        tvRetry.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8),
                AndroidUtilities.dp(8));
        tvRetry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tvRetry.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        tvRetry.setBackgroundResource(com.welritor.rhealth.xszk.R.drawable.btn_grey);

        errorLayout.addView(tvMessage,
                LayoutHelper
                        .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 96, 16, 16));
        errorLayout.addView(tvRetry,
                LayoutHelper
                        .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 144, 16, 16));

        layout.addView(errorLayout, LayoutHelper
                .createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Retry reruns the whole load: progress, cache read, then the network fallback if the
        // cache is empty.
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBill();
            }
        });
        // The first load runs only after the adapter and errorLayout exist, because both callbacks
        // touch them.
        loadBill();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before buildUi, since buildUi starts the load that reads billGuid.
        readGuid();
        buildUi();
    }

    /**
     * The database query runs on the io scheduler and its result is handled on the main thread. A
     * thrown query error hides the progress and shows the error layout.
     */
    private void loadBill() {
        // Each path below ends in exactly one needHideProgress call: cache hit, fetch success,
        // fetch error, or query error.
        needShowProgress("正在获取体检报告...");
        // The single null item only triggers the chain. The observeOn that follows moves the map,
        // and with it the database query, onto an io thread.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<PhysicalBillResultEntity>>() {
                    @Override
                    public List<PhysicalBillResultEntity> call(Object in) {
                        return MedicalDataQueries.loadPhysicalBillResults(billGuid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PhysicalBillResultEntity>>() {
                               @Override
                               public void call(List<PhysicalBillResultEntity> list) {
                                   // A null or empty cache counts as not yet downloaded, so the
                                   // bill is fetched over the network instead.
                                   if (list == null || list.size() == 0) {
                                       //数据库为空，待请求
                                       PhysicalBillApi
                                               .fetchPhysicalBills(BillInfoActivity.this, billGuid, new PhysicalBillApi.ResultCallback<List<PhysicalBillResultEntity>>() {
                                                   @Override
                                                   public void onComplete(List<PhysicalBillResultEntity> result, PhysicalBillApi.RequestException e) {
                                                       // A null exception means the fetch succeeded, and
                                                       // its result is grouped the same way as cached rows.
                                                       if (e == null) {
                                                           adapter.setData(groupResults(result));
                                                           errorLayout.setVisibility(View.GONE);
                                                       } else {
                                                           errorLayout.setVisibility(View.VISIBLE);
                                                       }
                                                       needHideProgress();
                                                   }
                                               });
                                   } else {
                                       //数据库缓存正常
                                       adapter.setData(groupResults(list));
                                       errorLayout.setVisibility(View.GONE);
                                       needHideProgress();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                errorLayout.setVisibility(View.VISIBLE);
                                needHideProgress();
                            }
                        }
                );
    }

    /**
     * Puts the entities in the declaration order of HealthIndicator, then groups them by group
     * index in a LinkedHashMap, so groups keep the order in which their first indicator appears.
     * Entities whose key matches no indicator code are dropped. For example, results keyed for the
     * third and first declared indicators come out first, then third, and each lands in its own
     * indicator's group.
     */
    private LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> groupResults(List<PhysicalBillResultEntity> values) {
        List<PhysicalBillResultEntity> sortedList = new ArrayList<>();
        // The indicator loop is the outer one, so the output order follows the indicators and not
        // the input list, at the cost of indicators × results comparisons.
        for (HealthIndicator indicator : HealthIndicator.values()) {
            for (PhysicalBillResultEntity entity : values) {
                // The key is the argument of equals, so an entity with a null key simply fails to
                // match.
                if (indicator.getCode().equals(entity.getKey())) {
                    sortedList.add(entity);
                }
            }
        }
        LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> container = new LinkedHashMap<>();
        for (PhysicalBillResultEntity item : sortedList) {
            String key = item.getKey();
            // The group index picks the adapter row and its card style: 0, 1 and 2 have titles and
            // colours in getView.
            int groupKey = HealthIndicator.getGroupIndex(key);
            List<SingleValueChartCell.ChartValue> group;
            // Get-or-create: the first entity of a group creates its list and puts it in the map,
            // so insertion order follows the sorted entities.
            if (container.containsKey(groupKey)) {
                group = container.get(groupKey);
            } else {
                group = new ArrayList<>();
                container.put(groupKey, group);
            }
            String title = HealthIndicator.getDisplayName(key);
            Float value = null;
            // A value that NumberChecks rejects becomes a null chart value rather than being
            // skipped, so the indicator still shows in its group with its standard value and unit.
            if (NumberChecks.isNumber(item.getValue())) {
                value = Float.parseFloat(item.getValue());
            }
            Float standard = HealthIndicator.getStandardValue(key);
            String unit = HealthIndicator.getUnit(key);
            SingleValueChartCell.ChartValue chartValue = new SingleValueChartCell.ChartValue(title, value, standard, unit);
            group.add(chartValue);
        }
        return container;
    }

    /**
     * Shows one card per group. keys maps list positions to group keys, because a LinkedHashMap
     * cannot be read by index.
     */
    private class MeasureGroupAdapter extends BaseAdapter {

        private LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> groups;
        private ArrayList<Integer> keys;

        public MeasureGroupAdapter() {
            groups = new LinkedHashMap<>();
            keys = new ArrayList<>();
        }

        /**
         * A null map is ignored and the current cards stay. Otherwise groups is replaced and the
         * new keys are appended in the map's iteration order, which is the order groupResults
         * built them.
         */
        public void setData(LinkedHashMap<Integer, List<SingleValueChartCell.ChartValue>> data) {
            if (data != null) {
                groups.clear();
                groups.putAll(data);
                Set<Integer> keySet = data.keySet();
                keys.addAll(keySet);
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display-only: no row can be clicked or selected.
            return false;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public List<SingleValueChartCell.ChartValue> getItem(int i) {
            // Position to group key to that group's chart values.
            return groups.get(keys.get(i));
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Views are reused, and the tag records which group a cell was last filled for. For
            // example, a cell filled for group 0 that comes back for a group-2 position has tag 0,
            // not 2, so it is cleared, retagged, restyled green and refilled.
            int groupKey = keys.get(i);
            if (view == null) {
                view = new MeasureInfoCell(getApplicationContext());
                // Tagging the new cell with its own key makes the check below match, so a fresh
                // cell is not cleared.
                view.setTag(groupKey);
            }
            MeasureInfoCell cell = (MeasureInfoCell) view;
            int lastGroup = (int) view.getTag();
            if (lastGroup != groupKey) {
                cell.clear();
                view.setTag(groupKey);
            }
            // Group 0 is weight, 1 is blood pressure and 2 is blood glucose. Any other key leaves
            // the cell's title and colours as they were.
            if (groupKey == 0) {
                cell.setTitle("体重测量");
                cell.setActionBarBackgroundResource(com.welritor.rhealth.xszk.R.drawable.actionbar_border_red);
                cell.setColor(getResources().getColor(com.welritor.android.R.color.md_red_400));
            } else if (groupKey == 1) {
                cell.setTitle("血压测量");
                cell.setActionBarBackgroundResource(com.welritor.rhealth.xszk.R.drawable.actionbar_border_orange);
                cell.setColor(getResources().getColor(com.welritor.android.R.color.md_orange_400));
            } else if (groupKey == 2) {
                cell.setTitle("血糖测量");
                cell.setActionBarBackgroundResource(com.welritor.rhealth.xszk.R.drawable.actionbar_border_green);
                cell.setColor(getResources().getColor(com.welritor.android.R.color.md_green_300));
            }
            // Values are added only to an empty cell, so a cell reused for the same group is not
            // filled twice.
            if (cell.isEmpty()) {
                cell.addHealthInfo(getItem(i));
            }
            return view;
        }
    }
}
