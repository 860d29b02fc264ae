/*
 * Shows the user's devices in a sectioned list. onCreate builds an action bar over a full-size
 * ListView, takes the grouped map from DeviceCache and gives the ListView a SectionedListAdapter
 * that wraps DeviceListAdapter. DeviceListAdapter.loadItems turns the map into one row list and
 * returns the header offsets, which the activity passes to the wrapper. The activity listens for
 * devicesLoaded from onCreate until onDestroy, and each notification repeats that step on the same
 * map reference.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.adapter.SectionedListAdapter;
import com.welritor.rhealth.library.ui.cell.UserCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the devices held by DeviceCache, one section per measurement type, and rebuilds the list
 * whenever DeviceNotificationCenter.devicesLoaded is posted.
 */
public class MyDeviceActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    private ListView listView;
    private SectionedListAdapter adapter;
    private DeviceListAdapter deviceListAdapter;
    /**
     * The map is fetched once and never reassigned, so a rebuild shows only changes made to this
     * same map.
     */
    private HashMap<String, List<DeviceEntity>> deviceGroups;

    @Override
    public void didReceivedNotification(int id, Object... obj) {
        // Other notification ids are ignored; only devicesLoaded is registered in onCreate.
        if (id == DeviceNotificationCenter.devicesLoaded) {
            // Rebuilds both levels: the row list inside loadItems, and the section headers it
            // returns to the wrapper.
            deviceListAdapter.notifyDataSetChanged();
            adapter.setSections(deviceListAdapter.loadItems());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with the removal in onDestroy; the two must stay together.
        NotificationCenter.getInstance().addObserver(this, DeviceNotificationCenter.devicesLoaded);
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(linearLayoutContainer, actionBar);

        actionBar.setTitle(getString(R.string.my_device));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(this);
        linearLayoutContainer.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ListView(this);

        frameLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        deviceGroups = DeviceCache.getInstance().getAllDevices();
        deviceListAdapter = new DeviceListAdapter();
        // The wrapper inserts headers at the offsets given by setSections; the ListView gets the
        // wrapper, not the row adapter.
        adapter = new SectionedListAdapter(MyDeviceActivity.this, deviceListAdapter);
        adapter.setHeaderPadding(8, 8, 8, 8);
        listView.setAdapter(adapter);
        // Initial fill; without it the list stays empty until the first devicesLoaded
        // notification.
        adapter.setSections(deviceListAdapter.loadItems());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onCreate so later notifications do not reach a destroyed
        // activity.
        NotificationCenter.getInstance().removeObserver(this, DeviceNotificationCenter.devicesLoaded);
    }

    class DeviceListAdapter extends BaseAdapter {

        /**
         * A single list holds every section's rows in order. Only loadItems clears and refills it,
         * and getCount and getItem index it directly.
         */
        private final List<DeviceEntity> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DeviceEntity getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so ids shift whenever loadItems changes the list.
            return position;
        }

        /**
         * Groups A with two devices, B empty and C with one device, iterated in that order, give
         * items [a1, a2, c1] and sections at offsets 0 and 2. B gets no header. Section order
         * follows HashMap iteration order, which HashMap does not define.
         */
        public SectionedListAdapter.Section[] loadItems() {
            items.clear();
            final List<SectionedListAdapter.Section> sections = new ArrayList<>();
            for (Map.Entry<String, List<DeviceEntity>> entry : deviceGroups.entrySet()) {
                if (entry.getValue().size() > 0) {
                    // items.size() is read before addAll, so it is this group's start offset.
                    sections.add(new SectionedListAdapter.Section(items.size(), DeviceCache.getInstance().getMeasureName(entry.getKey())));
                    items.addAll((Collection<DeviceEntity>) entry.getValue());
                }
            }
            return sections.toArray(new SectionedListAdapter.Section[0]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only UserCell views are created here, so the cast below holds for recycled views.
            if (convertView == null) {
                convertView = new UserCell(MyDeviceActivity.this);
            }
            UserCell textCell = (UserCell) convertView;
            DeviceEntity deviceEntity = getItem(position);
            textCell.bind(-1, deviceEntity.getName(), deviceEntity.getDeviceAddress(), true);
            return convertView;
        }
    }
}
