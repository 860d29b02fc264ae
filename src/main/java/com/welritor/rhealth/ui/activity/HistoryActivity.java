/*
 * Shows the stored health-record history as a list that loads one page at a time, with a date
 * header for each page and a dropdown filter by record type. Scrolling to the end of the list
 * calls loadNextPage. That method asks HealthRecordManager whether page pageIndex + 1 exists,
 * loads it off the main thread and links records of equal type. Back on the main thread it filters
 * by type, appends the records and a section, and clears the loading flag. HistoryAdapter reads
 * records and loadingMore and is wrapped by SectionedListAdapter, which holds the section array. A
 * filter change resets the lists, pageIndex, hasMore and loadFailed together.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.device.HealthRecordManager;
import com.welritor.rhealth.library.ui.adapter.SectionedListAdapter;
import com.welritor.rhealth.model.HealthRecordNode;
import com.welritor.rhealth.ui.cell.HistoryCell;
import com.welritor.rhealth.ui.components.ToastCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryActivity extends BaseActionBarActivity {

    /**
     * Read once at construction; a value of 1 hides the filter row and makes updateHealthType
     * always pick DEVICE_WEIGHT.
     */
    private final int mode = AppApplication.getFlavorIndex();
    private HistoryAdapter recordAdapter;
    private SectionedListAdapter adapter;
    private TextView emptyView;

    /**
     * Record type the list is limited to; null means every type, as for filter index 0.
     */
    private String healthType = null;

    /**
     * Position in the filter labels, 0 to 3, which updateHealthType maps to a type string.
     */
    private int filterIndex = 0;

    /**
     * Last page merged into records; -1 means none yet, so the first request is for page 0.
     */
    private int pageIndex = -1;

    /**
     * One header per page that contributed records, each holding the records index where that page
     * starts.
     */
    private final List<SectionedListAdapter.Section> sections = new ArrayList<>();
    private final List<HealthRecordNode> records = new ArrayList<>();

    /**
     * True while a page request is pending; it adds the loading row and makes onScroll ignore the
     * end of the list.
     */
    private boolean loadingMore = false;
    /**
     * Cleared once hasRecordBefore reports no page at the next index; loadNextPage then returns at
     * once until a filter change sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Set when a page request fails. Scroll callbacks start no new load until the user scrolls
     * again or picks another filter.
     */
    private boolean loadFailed = false;

    /**
     * Sets the flag that HistoryAdapter counts as an extra row, then notifies the outer sectioned
     * adapter so the row appears or disappears.
     */
    private void setLoading(boolean loading) {
        loadingMore = loading;
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes healthType from the current filter first, then keeps only records whose
     * getHealthType equals it; with no type the input list itself is returned, not a copy.
     */
    private List<HealthRecordNode> filterByType(List<HealthRecordNode> input) {
        List<HealthRecordNode> output = new ArrayList<>();
        updateHealthType();
        if (healthType != null) {
            for (HealthRecordNode node : input) {
                if (node.getHealthType().equals(healthType)) {
                    output.add(node);
                }
            }
        } else {
            output = input;
        }
        return output;
    }

    private void initLayout() {
        LinearLayout contentLayout = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getResources().getString(R.string.history));
        contentLayout.addView(actionBar);

        contentLayout.setBackgroundColor(0xfff0f0f0);

        setContentView(contentLayout, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        // Label order must match the cases in updateHealthType: index 1 is weight, 2 blood
        // pressure, 3 blood glucose and 0 all types.
        final List<String> filterStrings = new ArrayList<>();
        filterStrings.add("全部");
        filterStrings.add("体重");
        filterStrings.add("血压");
        filterStrings.add("血糖");

        final FilterView filterView = new FilterView(this);
        filterView.setBackgroundColor(0x66cfd8dc);
        filterView.setValue(filterStrings.get(filterIndex));
        contentLayout.addView(filterView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, -2));

        if (mode == 1) {
            filterView.setVisibility(View.GONE);
        }

        final ListPopupWindow popup = new ListPopupWindow(this);

        DropdownAdapter filterAdapter = new DropdownAdapter();
        filterAdapter.setItems(filterStrings);

        popup.setAdapter(filterAdapter);
        // Anchored to the bordered value box, so the dropdown opens under that box rather than
        // under the whole row.
        popup.setAnchorView(filterView.filterContainer);

        FrameLayout frameLayout = new FrameLayout(this);
        contentLayout.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_500));
        // Label 0 is left out, so the message names no type for the all-records filter.
        emptyView.setText("您还没有" + (filterIndex == 0 ? "" : filterStrings.get(filterIndex)) + "测量数据");
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setGravity(Gravity.CENTER);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 16, 16, 16, 16));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        recordAdapter = new HistoryAdapter();
        adapter = new SectionedListAdapter(this, recordAdapter);
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 8));

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // Picking the filter that is already active does nothing, so the pages already
                // loaded are kept.
                if (filterIndex != position) {
                    filterIndex = position;
                    updateHealthType();
                    filterView.setValue(filterStrings.get(filterIndex));
                    hasMore = true;
                    loadFailed = false;
                    // Paging restarts from page 0 under the new type; a reply still in flight for
                    // a later page index fails the index check in the subscriber and is dropped.
                    pageIndex = -1;
                    records.clear();
                    sections.clear();
                    // The adapter was given an array copied from sections, so clearing the list
                    // alone would leave the old headers; an empty array has to be passed in.
                    adapter.setSections(sections.toArray(new SectionedListAdapter.Section[]{}));
                    adapter.notifyDataSetChanged();
                    emptyView.setText("您还没有" + (filterIndex == 0 ? "" : filterStrings.get(filterIndex)) + "测量数据");
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new touch drag clears the failed state, so reaching the end again retries the
                // page that failed.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    loadFailed = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // While a request is pending or after a failure, end-of-list callbacks are
                // ignored, so scrolling does not start a second request for the same page.
                if (loadingMore || loadFailed) {
                    return;
                }
                // True when the last row is visible; an empty list also qualifies, since 0 + 0 ==
                // 0, and requests page 0.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Requests the page after pageIndex. Its own subscriber calls it again when a page holds no
     * records of the chosen type, so empty pages are skipped until one matches or hasRecordBefore
     * reports none left.
     */
    private void loadNextPage() {
        final int index = pageIndex + 1;

        if (!hasMore) {
            return;
        }
        // hasRecordBefore is asked with the current healthType; a false answer ends paging until a
        // filter change sets hasMore back to true.
        hasMore = HealthRecordManager.getInstance().hasRecordBefore(index, healthType);

        if (hasMore) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
        } else {
            // The empty message appears only when paging ends with no records loaded under this
            // filter.
            if (records.size() <= 0) {
                if (!hasMore) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            setLoading(false);
            return;
        }


        // The map step runs on the computation scheduler. For each record from last to first,
        // every record at or before it with the same type, itself included, gets putNext with it.
        // For [A weight, B pressure, C weight], C is given to C and then to A, B to B, and A to A,
        // so A receives C before A.
        HealthRecordManager.getInstance().loadRecords(index).observeOn(Schedulers.computation()).map(new Func1<List<HealthRecordNode>, List<HealthRecordNode>>() {
            public List<HealthRecordNode> linkRecords(List<HealthRecordNode> list) {
                int size = list.size();
                if (size > 0) {
                    for (int i = size - 1; i >= 0; i--) {
                        HealthRecordNode healthNode = list.get(i);
                        for (int j = i; j >= 0; j--) {
                            if (list.get(j).getHealthType().equals(healthNode.getHealthType())) {
                                list.get(j).putNext(healthNode);
                            }
                        }
                    }
                }
                return list;
            }

            @Override
            public List<HealthRecordNode> call(List<HealthRecordNode> healthRecordNodes) {
                return linkRecords(healthRecordNodes);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<HealthRecordNode>>() {
            @Override
            public void call(List<HealthRecordNode> healthRecordNodes) {
                // A reply requested under an earlier filter no longer fits the current paging.
                if (index != pageIndex + 1) {
                    setLoading(false);
                    return;
                }
                // Advanced only here, after the index check, so pageIndex names the last accepted
                // page under the current filter.
                pageIndex++;
                List<HealthRecordNode> filterRecords = filterByType(healthRecordNodes);
                // A page with no records of the chosen type adds no header, and the next page is
                // requested directly; loadingMore stays true, so scrolling cannot start a parallel
                // load.
                if (filterRecords.size() <= 0) {
                    loadNextPage();
                    return;
                }
                // Page 0 gets the fixed label; later pages use the date string HealthRecordManager
                // gives for that page index.
                String dateString = (pageIndex == 0) ? "今天" : HealthRecordManager.getInstance().getDateString(pageIndex);
                // The section starts at the current record count: after pages of 3 and 2 records,
                // the headers sit at 0 and 3 and this one at 5.
                SectionedListAdapter.Section section = new SectionedListAdapter.Section(records.size(), dateString);
                sections.add(section);
                SectionedListAdapter.Section[] sectionArray = sections.toArray(new SectionedListAdapter.Section[]{});
                adapter.setSections(sectionArray);
                records.addAll(filterRecords);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only a failure of the page currently due stops scroll-triggered retries; a
                // failure from a request made before a filter reset leaves loadFailed false.
                loadFailed = index == pageIndex + 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
                ToastCell.toast(HistoryActivity.this, "加载历史数据发生异常");
                Log.e("throwable", throwable.toString());
            }
        });
    }

    /**
     * Maps filterIndex to the type string compared against getHealthType; mode 1 forces weight
     * whatever the filter is.
     */
    private void updateHealthType() {
        if (mode == 1) {
            healthType = "DEVICE_WEIGHT";
            return;
        }
        switch (filterIndex) {
            case 1:
                healthType = "DEVICE_WEIGHT";
                break;
            case 2:
                healthType = "DEVICE_BLOOD_PRESSURE";
                break;
            case 3:
                healthType = "DEVICE_BLOOD_GLUCOSE";
                break;
            default:
                healthType = null;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the filter labels to the popup as single-line text rows.
     */
    private class DropdownAdapter extends BaseAdapter {
        List<String> items;

        public DropdownAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Copies the given labels into the adapter's own list; null or an empty list leaves it
         * empty.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only TextViews are created here, so a recycled row can be cast and is restyled every
            // time.
            TextView textView;
            if (view != null) {
                textView = (TextView) view;
            } else {
                textView = new TextView(HistoryActivity.this);
            }
            textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
            String filterItem = getItem(i);
            textView.setText(filterItem);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(0xff212121);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;
        }
    }

    /**
     * Horizontal row with a fixed label, then a bordered box holding the chosen value, a one-unit
     * divider and a dropdown arrow; the box is kept in a field so the popup can anchor to it.
     */
    private class FilterView extends LinearLayout {

        private TextView titleView;
        private TextView valueView;
        private LinearLayout filterContainer;

        public FilterView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(HORIZONTAL);

            titleView = new TextView(context);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleView.setTextColor(0xFF212121);
            titleView.setText("筛选");
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

            filterContainer = new LinearLayout(context);
            filterContainer.setOrientation(HORIZONTAL);
            filterContainer.setBackgroundResource(R.drawable.border_radius);
            addView(filterContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 8, 8, 8));

            valueView = new TextView(context);
            valueView.setMaxLines(1);
            valueView.setSingleLine(true);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            valueView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_500));
            valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            filterContainer.addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

            View dividerView = new View(context);
            dividerView.setBackgroundColor(getResources().getColor(com.welritor.android.R.color.md_grey_500));
            filterContainer.addView(dividerView, LayoutHelper.createLinear(1, LayoutHelper.MATCH_PARENT));

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
            filterContainer.addView(imageView, LayoutHelper.createLinear(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 8, 0));
        }

        public void setValue(String text) {
            valueView.setText(text);
        }
    }

    /**
     * Plain list of records plus one trailing loading row while loadingMore is set; its positions
     * index records directly, and the sections refer to those positions.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size() + (loadingMore ? 1 : 0);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The loading row is always last, so with 5 records and loading on, position 5 is type
            // 1.
            if (loadingMore && position == getCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Two view types keep recycled LoadingCell and HistoryCell views apart, so the cast
            // below only meets HistoryCells.
            if (getItemViewType(position) == 1) {
                if (view == null) {
                    view = new LoadingCell(HistoryActivity.this);
                }
            } else {
                if (view == null) {
                    view = new HistoryCell(HistoryActivity.this);
                }
                HistoryCell cell = (HistoryCell) view;
                HealthRecordNode record = records.get(position);
                cell.bindValue(record);
            }
            return view;
        }
    }

}
