/*
 * Lets the user enter one blood glucose reading by picking from fixed values 2.0 to 28.0, then
 * returns it to the caller. buildValueOptions reads the "LastValue" list from the starting intent
 * and fills valueOptions before the single-row list is built. The adapter's row preselects the
 * last value, or else the indicator's standard value, and registers itself in inputCells under the
 * GLU code. The finish button reads the chosen index from that cell, falling back to the same
 * default when no cell is registered. It returns a one-element list under "GluInputValue" with
 * RESULT_OK.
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
import java.util.List;
import java.util.Map;

public class GluInputValueActivity extends DarkActionBarActivity {

    /**
     * Filled by the adapter's getView and read by the finish button; keyed by indicator code.
     */
    private Map<String, HealthNumberInputCell> inputCells;
    private ListView listView;
    /**
     * Index i holds the i-th tenth from 2.0, for example index 0 is "2.0" and index 36 is "5.6".
     */
    private String[] valueOptions;
    private ArrayList<String> selectedValues;
    /**
     * Only the first element is read, as the preselected and fallback value.
     */
    private ArrayList<String> lastValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildValueOptions();

        LinearLayout layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血糖测量");
        layout.addView(actionBar);
        layout.setBackgroundColor(0xfff0f0f0);
        setContentView(layout, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    GluInputValueActivity.this.finish();
                }
            }
        });

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(new SingleValueAdapter());
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 8, 8, 8, 8));

        TextView finishView = new TextView(getApplicationContext());
        finishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        finishView.setTextColor(0xffffffff);
        finishView.setGravity(Gravity.CENTER);
        finishView.setBackgroundResource(R.drawable.btn_primary);
        finishView.setClickable(true);
        finishView.setText("完成");
        layout.addView(finishView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 0, 8, 8));
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every tap, so the result always carries exactly one value.
                selectedValues = new ArrayList<>();

                String selectedValue;
                HealthNumberInputCell inputCell = inputCells.get(HealthIndicator.GLU.getCode());
                if (inputCell != null) {
                    // getValue is an index into valueOptions, for example 36 gives "5.6".
                    selectedValue = valueOptions[inputCell.getValue()];
                } else {
                    if (NumberChecks.isNumber(lastValues.get(0))) {
                        selectedValue = lastValues.get(0);
                    } else {
                        // Appending "" turns the standard value into its string form.
                        selectedValue = HealthIndicator.getStandardValue(HealthIndicator.GLU.getCode()) + "";
                    }
                }
                selectedValues.add(selectedValue);

                Intent intent = new Intent();
                intent.putStringArrayListExtra("GluInputValue", selectedValues);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void buildValueOptions() {
        inputCells = new HashMap<>();
        lastValues = getIntent().getStringArrayListExtra("LastValue");

        List<String> options = new ArrayList<>();
        // i from 2 to 27 adds ten strings each (260 in all), then i = 28 adds "28.0" and breaks,
        // for 261 options ending at "28.0" rather than "28.9".
        for (int i = 2; i <= 28; i++) {// 2.0 to 28.0 in steps of 0.1
            for (int j = 0; j < 10; j++) {
                options.add(i + "." + j);

                if (i >= 28) {
                    break;
                }
            }
        }
        valueOptions = options.toArray(new String[0]);
    }

    private class SingleValueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always a single row, for the GLU indicator only.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // The row is driven by the activity's fields, not by an item object.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Created once and reused afterwards; every call resets options, title and
                // selection, so the result is the same either way.
                convertView = new HealthNumberInputCell(getApplicationContext());
            }
            HealthNumberInputCell cell = (HealthNumberInputCell) convertView;
            cell.setBackgroundResource(R.drawable.corner_background);

            String indicator = HealthIndicator.GLU.getCode();
            cell.setOptions(valueOptions, HealthIndicator.getUnit(indicator));
            String title = HealthIndicator.getDisplayName(indicator) + "(摩尔/升)";
            // The title text also serves as the hint for entering a value from another meter.
            cell.setDetail(title, "输入其他设备测量的" + title + "值", true);

            String value;
            if (NumberChecks.isNumber(lastValues.get(0))) {
                value = lastValues.get(0);
            } else {
                value = HealthIndicator.getStandardValue(indicator) + "";
            }
            // Matching is by exact string, so "5.6" selects index 36, while "5.60" or "6" is not
            // found and passes -1.
            cell.setNumber(indexOfValue(valueOptions, value));

            // Each bind overwrites the entry, so the finish button reads whichever cell was bound
            // last.
            inputCells.put(indicator, cell);

            return convertView;
        }
    }

    /**
     * Linear scan returning the first exact match, or -1 when nothing matches.
     */
    private int indexOfValue(String[] options, String value) {
        for (int i = 0; i < options.length; i++) {
            if (value.equals(options[i])) {
                return i;
            }
        }
        return -1;
    }
}
