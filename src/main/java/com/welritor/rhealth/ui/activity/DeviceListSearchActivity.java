/*
 * Lets the user start a device search and shows a flat list with a title, then a search button or
 * a loading cell, then found devices or a "no device" row. updateItems is the one place that turns
 * the searching flag and the devices list into row indices. The adapter and the click listener
 * read those indices to pick each row's view and action. Choosing a device marks first launch as
 * done, finishes every tracked activity and opens MainActivity. onCreate also asks the Bluetooth
 * adapter to turn on if it is off.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.rhealth.avatar.ActivityStack;
import com.welritor.rhealth.library.ui.activity.IntroBaseActivity;
import com.welritor.rhealth.ui.cell.IOnClick;
import com.welritor.rhealth.ui.components.LeadView;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListSearchActivity extends BaseActionBarActivity {

    private DeviceSearchAdapter adapter;
    private ListView listView;
    private BluetoothAdapter bluetoothAdapter;
    private int itemCount = 0;

    /**
     * Row positions assigned by updateItems; a value of -1 means that row is not shown in the
     * current state.
     */
    private int titleIndex = -1;
    private int searchIndex = -1;
    private int noDeviceIndex;
    private int loadingIndex = -1;
    /**
     * Inclusive range of device rows; both ends are -1 when devices is empty, so no row position
     * falls inside it.
     */
    private int deviceStartIndex = -1;
    private int deviceEndIndex = -1;

    private boolean searching = false;
    private List<BleDevice> devices = new ArrayList<>();

    public DeviceListSearchActivity() {
        new BleSDK();
    }


    /**
     * The preference is written with commit, which stores it synchronously before any activity is
     * finished. Every activity in ActivityStack.activities is finished, possibly including this
     * one. MainActivity is then started and this activity finished explicitly.
     */
    public void exitToMain() {
        SharedPreferences pre = getSharedPreferences(IntroBaseActivity.PROFILE_KEY, IntroBaseActivity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pre.edit();
        edit.putString(IntroBaseActivity.FIRST_LAUNCH_KEY, "1");
        edit.commit();

        List<Activity> activities = ActivityStack.activities;
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Rebuilds the row layout from searching and devices and notifies the adapter, so adapter must
     * already exist. Not searching with no devices gives title 0, search 1, no-device 2 and a
     * count of 3. Searching with three devices gives title 0, loading 1, devices 2 to 4 and a
     * count of 5. Searching with no devices gives only rows 0 and 1, since the no-device row
     * appears only when not searching.
     */
    public void updateItems() {
        itemCount = 0;

        searchIndex = -1;
        loadingIndex = -1;
        deviceStartIndex = -1;
        deviceEndIndex = -1;
        noDeviceIndex = -1;

        titleIndex = itemCount++;

        if (!searching) {
            searchIndex = itemCount++;
        } else {
            loadingIndex = itemCount++;
        }

        if (devices.size() > 0) {
            deviceStartIndex = itemCount;
            // Adding size - 1 makes deviceEndIndex the last device row; the increment below then
            // moves past it.
            itemCount += devices.size() - 1;
            deviceEndIndex = itemCount;
            itemCount++;
        } else {
            if (!searching) {
                noDeviceIndex = itemCount++;
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xffffffff);
        ActionBar actionBar = new ActionBar(this);

        // The root RelativeLayout lays the LeadView over the bottom of the full-size container.
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(container, LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        LeadView leadView = new LeadView(this);
        leadView.setText(getResources().getString(R.string.next));
        leadView.setBackgroundColor(getResources().getColor(com.welritor.android.R.color.md_white_1000));
        leadView.setImageResId(R.drawable.ic_arrow_forward_black_24dp);
        RelativeLayout.LayoutParams layoutParams = LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(leadView, layoutParams);

        View headView = LayoutInflater.from(this).inflate(R.layout.home_layout, null);
        headView.setBackgroundColor(getResources().getColor(R.color.theme_primary));

        listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(R.drawable.list_selector);

        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The header view and the list both get height 0 and weight 1.0, so they share the height
        // left under the action bar equally.
        container.addView(headView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0F));
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0F, 0, 16, 0, 0));

        setContentView(layout, actionBar);
        actionBar.setTitle(getResources().getString(R.string.device_search));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
        // Attached to the list before updateItems runs, since updateItems notifies this adapter.
        adapter = new DeviceSearchAdapter();
        listView.setAdapter(adapter);
        updateItems();


        // getDefaultAdapter returns null on hardware without Bluetooth, and then enabling is
        // skipped; enable only requests the radio to turn on and returns before it is on.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only device rows react, and the device index is the position minus
                // deviceStartIndex.
                if (position >= deviceStartIndex && position <= deviceEndIndex) {
                    String address = devices.get(position - deviceStartIndex).getBluetoothDevice().getAddress();
                    String deviceName = devices.get(position - deviceStartIndex).getBluetoothDevice().getName();

                    exitToMain();
                }
            }
        });

        //next
        leadView.setOnClick(new IOnClick() {
            @Override
            public void onClick() {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class DeviceSearchAdapter extends BaseAdapter {

        @Override
        public boolean isEnabled(int i) {
            // The title row is always disabled, the no-device row only while not searching and the
            // loading row only while searching; search and device rows stay clickable.
            if (!searching) {
                if (i == noDeviceIndex)
                    return false;
            } else {
                if (i == loadingIndex) {
                    return false;
                }
            }
            return i != titleIndex;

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
            // Type 1 is a LoadingCell, type 0 the inflated item layout shared by the search row
            // and device rows, and type 2 a centered TextView for the title and no-device rows.
            if (position == loadingIndex && searching) {
                return 1;
            } else if (position == searchIndex) {
                return 0;
            } else if (position >= deviceStartIndex && position <= deviceEndIndex) {
                return 0;
            } else if (position == titleIndex || position == noDeviceIndex) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (view == null) {
                    view = LayoutInflater.from(DeviceListSearchActivity.this).inflate(R.layout.blue_conn_list_item_layout, null);
                    ItemViewHolder itemViewHolder = new ItemViewHolder();
                    itemViewHolder.title = (TextView) view.findViewById(R.id.device_name);
                    view.setTag(itemViewHolder);
                }
                // The holder caches the TextView, so findViewById runs only when a view is first
                // inflated and recycled views reuse it.
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                if (position >= deviceStartIndex && position <= deviceEndIndex) {
                    String deviceName = devices.get(position - deviceStartIndex).getBluetoothDevice().getName();

                    holder.title.setText(deviceName);
                } else if (position == searchIndex) {
                    holder.title.setText(getResources().getString(R.string.search_device));
                    // Tapping the search text switches to searching and empties devices;
                    // updateItems then puts the loading row in place of the search row and drops
                    // the device and no-device rows.
                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceListSearchActivity.this.searching = true;
                            devices.clear();
                            updateItems();
                        }
                    });
                }
                return view;

            } else if (viewType == 1) {
                if (view == null) {
                    view = new LoadingCell(DeviceListSearchActivity.this);
                }
                return view;
            } else if (viewType == 2) {
                if (view == null) {
                    view = new TextView(DeviceListSearchActivity.this);
                }
                TextView textView = (TextView) view;
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER);
                // Default colour for every TextView row; the title branch overrides it with black.
                textView.setTextColor(0xFF212121);
                if (position == titleIndex) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    textView.setText(getResources().getString(R.string.device_list));
                    textView.setTextColor(0xff000000);
                } else if (position == noDeviceIndex) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setPadding(0, AndroidUtilities.dp(16), 0, 0);
                    textView.setText(getResources().getString(R.string.no_device));
                }
                return view;
            }
            return view;
        }


        /**
         * Stored as the view tag of each inflated item layout and read back on every getView of
         * type 0.
         */
        class ItemViewHolder {
            TextView title;
        }

    }


}
