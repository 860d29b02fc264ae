/*
 * Lets the user enter blood pressure readings taken on another device, with one input cell each
 * for systolic, diastolic and pulse. The caller passes the previous values as the string list
 * extra LastValue in that order. Each cell starts from its previous value when numeric, otherwise
 * from the indicator's standard value. Built cells are kept in cellMap by indicator code, and the
 * done button reads them back and returns three strings under InputValue with RESULT_OK.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;
import com.welritor.rhealth.library.ui.cell.HealthNumberInputCell;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InputValueActivity extends DarkActionBarActivity {

    /**
     * Previous readings in SBP, DBP, pulse order; at least three entries are read by index.
     */
    private ArrayList<String> lastValues;

    private ArrayList<String> inputValues;

    private ListView listView;

    /**
     * Filled by CellAdapter.getView as each row is built; the done button falls back to other
     * values when an indicator has no entry.
     */
    private Map<String, HealthNumberInputCell> cellMap;

    private void loadExtras() {
        Intent intent = getIntent();
        lastValues = intent.getStringArrayListExtra("LastValue");
        cellMap = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadExtras();

        LinearLayout contentLayout = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血压测量");
        contentLayout.addView(actionBar);

        contentLayout.setBackgroundColor(0xfff0f0f0);

        setContentView(contentLayout, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 closes the screen without setting a result, so the caller gets the default
                // canceled result.
                if (id == -1) {
                    finish();
                }
            }
        });

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(new CellAdapter());
        contentLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f, 8, 8, 8, 8));

        TextView doneButton = new TextView(getApplicationContext());
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        doneButton.setTextColor(0xFFFFFFFF);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setBackgroundResource(R.drawable.btn_primary);
        doneButton.setClickable(true);

        doneButton.setText("完成");
        contentLayout.addView(doneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 0, 8, 8));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value comes from its cell if one was built, else from the last value if
                // numeric, else from the standard value; for example, with no SBP cell and a last
                // SBP of "120", "120" is returned.
                inputValues = new ArrayList<>();
                HealthNumberInputCell sbp = cellMap.get(HealthIndicator.SBP.getCode());
                inputValues.add(sbp != null ? "" + sbp.getValue() : NumberChecks.isNumber(lastValues.get(0)) ? lastValues.get(0) : "" + HealthIndicator.getStandardValue(HealthIndicator.SBP.getCode()));
                HealthNumberInputCell dbp = cellMap.get(HealthIndicator.DBP.getCode());
                inputValues.add(dbp != null ? "" + dbp.getValue() : NumberChecks.isNumber(lastValues.get(1)) ? lastValues.get(1) : "" + HealthIndicator.getStandardValue(HealthIndicator.DBP.getCode()));
                HealthNumberInputCell pulse = cellMap.get(HealthIndicator.PULSE.getCode());
                inputValues.add(pulse != null ? "" + pulse.getValue() : NumberChecks.isNumber(lastValues.get(2)) ? lastValues.get(2) : "" + HealthIndicator.getStandardValue(HealthIndicator.PULSE.getCode()));
                Intent intent = new Intent();
                intent.putStringArrayListExtra("InputValue", inputValues);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }

    private class CellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // sbp/dbp/pulse
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new HealthNumberInputCell(getApplicationContext());
            }
            HealthNumberInputCell cell = (HealthNumberInputCell) convertView;
            cell.setBackgroundResource(R.drawable.corner_background);
            // The position is both an index into lastValues and the choice of indicator: 0 is
            // systolic with range 30 to 300, 1 diastolic 30 to 180, 2 pulse 30 to 200, each with
            // the unit from HealthIndicator.
            String lastValue = lastValues.get(position);
            String indicator = null;
            if (position == 0) {
                indicator = HealthIndicator.SBP.getCode();
                cell.setRange(30, 300, HealthIndicator.getUnit(indicator));
            } else if (position == 1) {
                indicator = HealthIndicator.DBP.getCode();
                cell.setRange(30, 180, HealthIndicator.getUnit(indicator));
            } else if (position == 2) {
                indicator = HealthIndicator.PULSE.getCode();
                cell.setRange(30, 200, HealthIndicator.getUnit(indicator));
            }
            String bloodType = HealthIndicator.getDisplayName(indicator);
            cell.setDetail(bloodType, "输入其他设备测量的" + bloodType + "值", true);
            // A last value that NumberChecks rejects starts the cell at the standard value,
            // truncated to int.
            cell.setNumber(NumberChecks.isNumber(lastValue) ? Integer.parseInt(lastValue) : (int) HealthIndicator.getStandardValue(indicator));

            // Registers the cell so the done button reads its current number; a rebuilt row
            // overwrites the earlier entry for that indicator.
            cellMap.put(indicator, cell);

            return convertView;
        }
    }
}
