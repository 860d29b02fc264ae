/*
 * Holds a private copy of option items and shows each item's label in a SpinnerCell row. Item ids
 * are simply the positions.
 */
package com.welritor.rhealth.library.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.rhealth.library.ui.cell.SpinnerCell;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter<T extends SpinnerAdapter.OptionItem> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    private Context context;

    public SpinnerAdapter(Context context) {
        this(context, null);
    }

    public SpinnerAdapter(Context context, List<T> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * Copies the given items into this adapter's own list, so later changes to the caller's list
     * do not show here. Null or an empty list leaves the adapter empty. Observers are not notified
     * here.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView is assumed to be a SpinnerCell.
        SpinnerCell cell = convertView == null ? new SpinnerCell(context) : (SpinnerCell) convertView;
        cell.setValue(items.get(position).label);
        return cell;
    }

    public static class OptionItem {
        /**
         * value is the item's identifier and label is the text shown in the row.
         */
        public final String value;
        public final CharSequence label;

        public OptionItem(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
