/*
 * Static screen listing the device kinds the app supports, built from an action bar and a ListView
 * fed by an in-memory list. The list is filled once in onCreate. The weight scale always appears,
 * and the blood pressure and glucose meters appear unless the flavour index is 1.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.IconTextCell;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.db.entities.Device_Entity;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class supportDeviceActivity extends BaseActionBarActivity {
    private ListView deviceListView;
    private List<Device_Entity> devices;

    /**
     * Flavour index, read once when the activity object is created.
     */
    private final int appType = AppApplication.getFlavorIndex();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new ActionBarLayout.LinearLayoutContainer(this);
        layout.setBackgroundColor(0xfffafafa);
        ActionBar actionBar = new ActionBar(this);
        layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));
        setContentView(layout, actionBar);
        actionBar.setTitle(getString(R.string.device_support_list));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 is the action bar's back item, which closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        deviceListView = new ListView(this);
        layout.addView(deviceListView, LayoutHelper.createLinear(-1, -1));
        devices = new ArrayList<Device_Entity>();
        devices.add(new Device_Entity(getString(R.string.device_name), R.drawable.icon_weight_24));
        if (appType != 1) {
            devices.add(new Device_Entity(getString(R.string.blood_pressure_meter), R.drawable.icon_bp_24));
            devices.add(new Device_Entity(getString(R.string.glucose_meter), R.drawable.icon_glu_24));
        }
        DeviceListAdapter adapter = new DeviceListAdapter();
        deviceListView.setAdapter(adapter);
    }

    /**
     * Adapter over the devices list, showing each entry as an icon and name cell.
     */
    public class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entity; code that needs the entity must index
            // devices.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list passes a convertView, so every shown field is set
            // again for each position.
            if (convertView == null) {
                convertView = new IconTextCell(supportDeviceActivity.this);
            }
            IconTextCell cell = (IconTextCell) convertView;
            Device_Entity device = devices.get(position);
            // The third argument is false for every row.
            cell.setText(device.getImgRes(), device.getDeviceName(), false);

            return convertView;
        }
    }
}
