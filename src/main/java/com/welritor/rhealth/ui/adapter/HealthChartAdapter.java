/*
 * Lays out weekly health data as a flat RecyclerView list built from sections. Positions map to
 * sections in blocks of seven: section 0 is a WeekSection whose seven status cells show a colour
 * and label per day, and each later block is a ChartSection with one DataCell per day. setData
 * sums the section sizes for the item count. Tapping a day cell in section 1 or 2 opens a hint
 * dialog with the section's standard value and that day's last reading.
 */
package com.welritor.rhealth.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.ui.cell.DataCell;
import com.welritor.rhealth.ui.cell.HealthStatusCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HealthChartAdapter extends RecyclerView.Adapter {

    private Context context;
    private int totalCount = 0;
    /**
     * A day index from 0 to 6, highlighted with the same light background in every section, not a
     * single adapter position.
     */
    private int selectedIndex = 0;
    /**
     * Keys must run from 0 with no gaps, because setData and onBindViewHolder look sections up by
     * key.
     */
    private SparseArray<SectionBase> sections;

    public HealthChartAdapter(Context context) {
        this.context = context;
    }

    public void setData(int selectedIndex, SparseArray<SectionBase> sections) {
        this.selectedIndex = selectedIndex;
        this.sections = sections;
        int c = 0;
        for (int i = 0, size = this.sections.size(); i < size; i++) {
            // Example: a WeekSection (7) and two seven-day ChartSections give totalCount 21.
            c += this.sections.get(i).getSize();
        }
        this.totalCount = c;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The first seven positions form the weekly status row
        if (position < 7) {
            // Any position from 7 on is a chart row, whatever section it falls in.
            return 0;
        }
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            HealthStatusCell cell = (HealthStatusCell) holder.itemView;
            int gIndex = position / 7;
            WeekSection section = (WeekSection) sections.get(gIndex);
            // Position is 0 to 6 here, so weekItems is read directly by position.
            HealthInfoStore.BmiCategory cat = section.weekItems.get(position);
            int colorRes = cat.getColorRes();
            String desc = null;
            // Each of five known colours maps to a fixed label; any other colour leaves desc null.
            if (colorRes == R.color.md_yellow_600) {
                desc = context.getString(com.welritor.rhealth.xszk.R.string.standard);
            } else if (colorRes == R.color.md_red_400) {
                desc = "肥胖";
            } else if (colorRes == R.color.md_grey_400) {
                desc = "未测量";
            } else if (colorRes == R.color.md_red_200) {
                desc = "超重";
            } else if (colorRes == R.color.md_yellow_400) {
                desc = "偏瘦";
            }
            // The last argument is a fixed light-blue colour passed for every status cell.
            cell.setStatus(colorRes, desc, position == selectedIndex ? 0xfff0f0f0 : 0, 0xffb3e5fc);
        } else if (type == 1) {
            final DataCell cell = (DataCell) holder.itemView;
            // Example: position 17 gives gIndex 2 and day index 3, the fourth day of the third
            // section.
            int gIndex = position / 7;
            final ChartSection section = (ChartSection) sections.get(gIndex);
            int index = position - gIndex * 7;
            final List<Float> values = section.valuesByIndex.get(index);
            // The highlight compares the day index, not the position, so the same day lights up in
            // every section.
            cell.setValue(section.label, values, section.maxValue, section.standardValue, section.dataType, section.ruleType, index == selectedIndex ? 0xfff0f0f0 : 0);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sections 1 and 2 get a dialog, and only when that day has at least one
                    // reading; it shows the last reading added for the day.
                    if (gIndex == 2 && values.size() > 0) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("横线表示您的标准体重为" + section.standardValue + "\n您当前的体重为" + values.get(values.size() - 1))
                                .setNegativeButton("我知道了", null)
                                .create()
                                .show();
                    } else if (gIndex == 1 && values.size() > 0) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("横线表示您的标准BMI指数为" + section.standardValue + "\n您当前的BMI为" + values.get(values.size() - 1))
                                .setNegativeButton("我知道了", null)
                                .create()
                                .show();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = new HealthStatusCell(context);
            return new CellViewHolder(view);
        }
        view = new DataCell(parent.getContext());
        // Chart rows span the full width at their natural height; status cells keep default layout
        // parameters.
        FrameLayout.LayoutParams params = LayoutHelper.createFrame(-1, -2.0f);
        view.setLayoutParams(params);
        return new CellViewHolder(view);
    }

    public static abstract class SectionBase {
        public abstract int getSize();
    }

    public static class WeekSection extends SectionBase {
        private final List<HealthInfoStore.BmiCategory> weekItems = new ArrayList<HealthInfoStore.BmiCategory>();

        /**
         * The adapter reads indices 0 to 6 of weekItems, so callers must pass at least seven
         * items.
         */
        public WeekSection(int standard, List<HealthInfoStore.BmiCategory> weekItems) {
            if (weekItems != null && weekItems.size() > 0) {
                this.weekItems.addAll(weekItems);
            }
        }

        @Override
        public int getSize() {
            // Fixed at seven, matching the block of seven positions the adapter gives to each
            // section.
            return 7;
        }
    }

    public static class ChartSection extends SectionBase {
        private final String label;
        private final int dataType;
        private final int ruleType;
        private float maxValue = 0f;
        /**
         * One list per week date, keyed 0 to n-1 in week-date order; each list holds every reading
         * recorded that day.
         */
        private final SparseArray<List<Float>> valuesByIndex = new SparseArray<>();
        private float standardValue = 0;

        /**
         * standardValue is stored for the dialog text. Each entity whose getCreateFilter string
         * equals one of the week dates adds its parsed value to that day's list; other entities
         * are dropped. A non-numeric value makes Float.parseFloat throw NumberFormatException and
         * fails construction.
         */
        public ChartSection(int standard, int dataType, int ruleType, String label, List<HealthInfoEntity> items, float standardValue) {
            this.dataType = dataType;
            this.ruleType = ruleType;
            this.label = label;
            this.standardValue = standardValue;

            final List<String> weekDates = HealthInfoStore.getWeekDates();
            for (int i = 0; i < weekDates.size(); i++) {
                // Every day gets a list, even an empty one, so the adapter never reads a missing
                // key.
                valuesByIndex.put(i, new ArrayList<Float>());
            }
            if (items != null) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    HealthInfoEntity entity = items.get(i);
                    if (entity != null) {
                        String date = entity.getCreateFilter();
                        int idx = weekDates.indexOf(date);
                        if (idx >= 0) {
                            List<Float> values = valuesByIndex.get(idx);
                            values.add(Float.parseFloat(entity.getValue()));
                        }
                    }
                }
            }
            for (int i = 0, size = getSize(); i < size; i++) {
                // valueAt works as a day index here because the keys were inserted as 0 to n-1.
                List<Float> values = valuesByIndex.valueAt(i);
                // Example: day lists [60.5, 61.0], [] and [59.8] give maxValue 61.0. Empty days
                // count as 0, and since maxValue starts at 0 it never goes below 0.
                float valueMax = values.size() > 0 ? Collections.max(values) : 0;
                maxValue = Math.max(maxValue, valueMax);
            }
        }

        @Override
        public int getSize() {
            // Equals the number of week dates; the adapter's blocks of seven only line up when
            // this is seven.
            return valuesByIndex.size();
        }
    }

    private static class CellViewHolder extends RecyclerView.ViewHolder {

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
