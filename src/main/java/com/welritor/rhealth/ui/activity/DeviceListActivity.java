/*
 * Shows a sectioned list of supported devices, and tapping the device row opens the Bluetooth
 * connect screen. onCreate fills the sections map and creates the adapter. It then calls
 * buildItems, which flattens the map into a row count and records, for every row, the position of
 * its section header. The adapter uses that shared state to choose between header cells and device
 * rows. It hands each device row to a DeviceItemAdapter, using an index relative to its section.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.device.DeviceInfo;
import com.welritor.rhealth.ui.adapter.DeviceItemAdapter;
import com.welritor.rhealth.ui.cell.ShadowTextCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceListActivity extends BaseActionBarActivity {

    private DeviceListAdapter adapter;
    private ListView listView;
    private int itemCount = 0;
    /**
     * Being a TreeMap, it keeps sections sorted by their title string, and buildItems walks them
     * in that order.
     */
    private Map<String, List<DeviceInfo>> sections = new TreeMap<>();
    /**
     * Holds one entry per flattened row, namely that row's section title, so headers.get(position)
     * of a header row is the text it shows.
     */
    private List<String> headers = new ArrayList<>();
    /**
     * Maps every row position, header or device, to the position of its section header; a row is a
     * header exactly when its own position appears among the values.
     */
    SparseArray<Integer> headerPositions = new SparseArray<>();

    /**
     * A section with n devices takes n + 1 rows starting at itemCount. For example, with one
     * section holding one device, rows 0 and 1 both map to header 0, headers holds the title twice
     * and itemCount ends at 2. Sections whose list is null take no rows. The closing notify call
     * means adapter must be assigned before this runs.
     */
    public void buildItems() {
        itemCount = 0;
        for (String header : sections.keySet()) {
            List<DeviceInfo> items = sections.get(header);
            if (items == null) {
                continue;
            }
            for (int j = 0; j < items.size() + 1; j++) {
                headers.add(header);
                headerPositions.append(itemCount + j, itemCount);
            }
            itemCount += items.size() + 1;

        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xffffffff);
        ActionBar actionBar = new ActionBar(this);
        listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(R.drawable.list_selector);

        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(container, actionBar);
        actionBar.setTitle(getResources().getString(R.string.device_support_list));
        actionBar.setSubtitle(getResources().getString(R.string.click_to_bind));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        sections.put(getResources().getString(R.string.body_fat_balance_tip),
                Arrays.asList(new DeviceInfo(getResources().getString(R.string.device_name),
                                getResources().getString(R.string.hello),
                                R.drawable.ic_body_fat_scale_24dp)
                ));
        // Created before buildItems because buildItems calls notifyDataSetChanged on it.
        adapter = new DeviceListAdapter();
        buildItems();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the first device row under the first header, which with the single
                // section filled above is its only device.
                if (position == 1) {
                    Intent intent = new Intent(DeviceListActivity.this, BlueToothConnectActivity.class);
                    DeviceListActivity.this.startActivity(intent);
                }
            }
        });

    }

    class DeviceListAdapter extends BaseAdapter {

        @Override
        public boolean isEnabled(int i) {
            // Header rows are disabled; a device row maps to a smaller header position and never
            // to itself, so it stays clickable.
            return headerPositions.indexOfValue(i) == -1;
        }

        @Override
        public int getCount() {
            return itemCount;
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
            if (headerPositions.indexOfValue(position) != -1) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (view == null) {
                    view = new ShadowTextCell(DeviceListActivity.this);
                }
                ((ShadowTextCell) view).setText(headers.get(position));
            } else if (viewType == 1) {
                // Turns the flat position into an index within the section: row 1 under header 0
                // gives 1 - 0 - 1 = 0.
                int headerPosition = headerPositions.get(position);
                String section = headers.get(headerPosition);
                List<DeviceInfo> items = sections.get(section);

                // A fresh DeviceItemAdapter over the section's list is built for each device row,
                // and only its getView is used to render that one row.
                DeviceItemAdapter adapter = new DeviceItemAdapter(DeviceListActivity.this, items);
                return adapter.getView(position - headerPosition - 1, view, viewGroup);

            }
            return view;
        }
    }
}
