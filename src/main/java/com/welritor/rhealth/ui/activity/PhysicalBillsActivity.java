/*
 * Lists the session user's physical-exam bills in a swipe-to-refresh list and opens
 * BillInfoActivity for a tapped row. buildLayout builds the views in code and calls loadBills.
 * loadBills reads bills from local storage on an io thread and hands them to the BillAdapter on
 * the main thread. A swipe calls syncBills, which asks PhysicalBillApi for the latest bill and
 * reloads the local list when the request finishes, whatever its outcome. The refreshLayout
 * spinner is turned on at the start of each load and off on both the success and error paths.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.data.MedicalDataQueries;
import com.welritor.rhealth.data.PhysicalBillApi;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.ui.cell.PhysicalBillCell;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhysicalBillsActivity extends BaseActionBarActivity {

    private TextView emptyView;
    private ListView listView;
    private BillAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The spinner is switched on through post, so it runs as a queued main-thread task rather than
     * at once.
     */
    private void loadBills() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // just(null) emits a single item; the first observeOn moves the map step, and so the
        // query, onto the io scheduler, and the second brings the list back to the main thread for
        // view updates.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<PhysicalBillEntity>>() {
                    @Override
                    public List<PhysicalBillEntity> call(Object o) {
                        return MedicalDataQueries.loadPhysicalBills(UserSession.getInstance().getUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PhysicalBillEntity>>() {
                    @Override
                    public void call(final List<PhysicalBillEntity> physicalBillEntities) {
                        // A null or empty result leaves the adapter's earlier rows in place and
                        // only reveals the empty text; rows hide it again.
                        if (physicalBillEntities != null && physicalBillEntities.size() != 0) {
                            adapter.setItems(physicalBillEntities);
                            emptyView.setVisibility(View.INVISIBLE);
                            // The listener is replaced on each load and captures this result list,
                            // so position i indexes the same list the adapter copied; the bill's
                            // GUID travels as the PHYSICAL_BILL_GUID extra.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(PhysicalBillsActivity.this, BillInfoActivity.class);
                                    intent.putExtra("PHYSICAL_BILL_GUID", physicalBillEntities.get(i).getGuid());
                                    startActivity(intent);
                                }
                            });
                            // Posted after each load that returns rows.
                            NotificationCenter.getInstance().postNotificationName(NotificationIds.healthDeleted);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });

                    }
                }, new Action1<Throwable>() {
                    // The error path only stops the spinner; the rows and the empty text stay as
                    // they were.
                    @Override
                    public void call(Throwable throwable) {
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
    }

    private void readIntentExtras() {
        String phone = getIntent().getStringExtra("phone");

    }

    private void buildLayout() {
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        // The action bar is passed to the base class and also added as the root's first child,
        // above the content.
        setContentView(root, actionBar);
        root.addView(actionBar);
        root.setBackgroundColor(0xfff0f0f0);

        actionBar.setTitle("体检单列表");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 is the back item and closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout contentLayout = new FrameLayout(this);
        root.addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        adapter = new BillAdapter();
        listView.setAdapter(adapter);

        refreshLayout = new SwipeRefreshLayout(this);
        refreshLayout.addView(listView, LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        // The list sits inside the refresh layout with 8dp margins on every side.
        contentLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));

        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_500));
        emptyView.setText("您还没有体检报告");
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setGravity(Gravity.CENTER);
        // Added after refreshLayout in the same FrameLayout, so it draws above the list when
        // visible; it starts invisible until a load comes back empty.
        contentLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 16, 16, 16, 16));

        // The first load runs before the refresh listener is attached; only swipes trigger a
        // network sync.
        loadBills();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncBills();
            }
        });
    }

    private void syncBills() {
        // The result and exception are ignored; each completion reloads from local storage, which
        // also stops the spinner.
        PhysicalBillApi.fetchLatestPhysicalBill(this, new PhysicalBillApi.ResultCallback<PhysicalBillEntity>() {
            @Override
            public void onComplete(PhysicalBillEntity result, PhysicalBillApi.RequestException exception) {
                loadBills();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read before the layout and the first load are built.
        readIntentExtras();
        buildLayout();
    }

    /**
     * Holds its own list of bills; setItems copies rows into it rather than keeping the caller's
     * list.
     */
    private class BillAdapter extends BaseAdapter {

        private List<PhysicalBillEntity> items;

        public BillAdapter() {
            this.items = new ArrayList<>();
        }

        public void setItems(List<PhysicalBillEntity> items) {
            // A null list is ignored and keeps the current rows; a non-null list replaces all rows
            // and redraws.
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null here and 0 from getItemId for every row; click handling in loadBills
            // reads entities from its captured list instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused; a new PhysicalBillCell is made only when none is passed,
            // so the cast below holds for every row.
            if (view == null) {
                view = new PhysicalBillCell(PhysicalBillsActivity.this);
            }
            PhysicalBillCell billCell = (PhysicalBillCell) view;
            PhysicalBillEntity entity = items.get(i);
            // Each row shows the bill number and creation date behind fixed captions.
            billCell.setData("体检单号：" + entity.getBillNo(),
                    "时间：" + entity.getCreateDate());

            return view;
        }

    }
}
