/*
 * Feeds a list view from a list of DeviceInfo. The adapter holds the caller's list itself rather
 * than a copy, so size and contents are read at each call. Each row reuses a recycled
 * IconTitleInfoCell when the list offers one, and otherwise makes a new one. It then fills the
 * cell from the item at that position.
 */
package com.welritor.rhealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.rhealth.device.DeviceInfo;
import com.welritor.rhealth.ui.cell.IconTitleInfoCell;

import java.util.List;

/**
 * Rows for a list of device kinds, each an icon with the device's name and description.
 */
public class DeviceItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<DeviceInfo> items;

    public DeviceItemAdapter(Context context, List<DeviceInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the position, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconTitleInfoCell cell = convertView instanceof IconTitleInfoCell ? (IconTitleInfoCell) convertView : new IconTitleInfoCell(context);
        DeviceInfo item = items.get(position);
        cell.setData(item.getName(), item.getDescription(), item.getIconRes());
        return cell;
    }
}
