/*
 * Shows one device's name and address from the intent extras, above two rows that open the
 * measuring screen and the measurement history. buildRows numbers the rows, and the adapter and
 * the click listener compare positions with those numbers, so all three must agree on the layout.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.xszk.R;

public class DeviceInfoActivity extends BaseActionBarActivity {

    private String deviceName;
    private String address;
    ListView listView;
    DeviceInfoAdapter adapter;

    /**
     * Row positions set by buildRows; until it runs, rowCount is 0 and the list is empty.
     */
    private int rowCount = 0;
    private int infoRow = 0;
    private int recordRow;
    private int sectionRow;
    private int measureRow;

    /**
     * Numbers the rows in display order: info 0, section 1, record 2, measure 3, giving a rowCount
     * of 4. A new row here also needs a view type and a getView branch.
     */
    public void buildRows(){
        rowCount = 0;
        infoRow = rowCount++;
        sectionRow = rowCount++;
        recordRow = rowCount++;
        measureRow = rowCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_layout, com.welritor.android.R.id.action_bar);
        ActionBar myActionBar = getMyActionBar();
        myActionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        myActionBar.setTitle(getResources().getString(R.string.device_info));
        deviceName = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");

        listView = (ListView) findViewById(R.id.device_info);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(R.drawable.list_selector);
        adapter = new DeviceInfoAdapter();
        listView.setAdapter(adapter);

        buildRows();

        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if(id == -1){
                    onBackPressed();
                }
            }
        });

        // Only the record and measure rows start an activity; any other position returns, and
        // isEnabled already keeps the info and section rows from being clicked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if(position == measureRow){
                    intent = new Intent(DeviceInfoActivity.this, TWeightActivity.class);
                }else if(position == recordRow){
                    intent = new Intent(DeviceInfoActivity.this, ShowWeightHistoryActivity.class);
                }else {
                    return;
                }

                startActivity(intent);
            }
        });
    }

    class DeviceInfoAdapter extends  BaseAdapter{

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Type 3 is a fallback for a position that matches no row; the four rows from buildRows
         * use types 0 to 2.
         */
        @Override
        public int getItemViewType(int i) {
            if(i == infoRow){
                return 0;
            }else if(i == recordRow || i == measureRow){
                return 1;
            }else if(i == sectionRow){
                return 2;
            }

            return 3;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != infoRow && position != sectionRow;
        }

        /**
         * ListView passes back only a recycled view of the same type, so each cast matches the
         * cell built for that type.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if(type == 0){
                if(view == null){
                    view = new TextDetailSettingsCell(DeviceInfoActivity.this);
                }

                ((TextDetailSettingsCell) view).setTextAndValue(deviceName, address, true);
            }else if(type == 1){
                if(view == null){
                    view = new TextSettingsCell(DeviceInfoActivity.this);
                }

                TextSettingsCell cell = (TextSettingsCell) view;
                if(i == recordRow){
                    cell.setText(getString(R.string.check_measure_record), true);
                }else if(i == measureRow){
                    cell.setText(getResources().getString(R.string.now_measure), true);
                }
            }else if(type == 2){
                if(view == null){
                    view = new ShadowSectionCell(DeviceInfoActivity.this);
                }
            }

            return view;
        }
    }
}
