/*
 * Fills a list with icon-and-text cells, one per label. When a keys array is given, each row's key
 * is checked: integer keys are looked up through AvatarResources and the resource id is shown,
 * while any other key string is handed to the cell unchanged. Without keys, or with an empty
 * array, every row shows the default icon.
 */
package com.welritor.rhealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.IconTextCell;
import com.welritor.rhealth.xszk.R;

import java.util.List;

public class IconLabelAdapter extends BaseAdapter {

    private List<String> labels;
    private String[] iconKeys;
    private Context context;

    private int defaultIcon = R.drawable.ic_assessment_black_24dp;

    public IconLabelAdapter(List<String> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    /**
     * keys is indexed by the same position as labels, so it must be at least as long as labels.
     */
    public IconLabelAdapter(List<String> labels, String[] keys, Context context) {
        this.labels = labels;
        this.context = context;
        this.iconKeys = keys;
    }

    @Override
    public int getCount() {
        // The row count follows labels only; iconKeys never changes it.
        return labels.size();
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
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = new IconTextCell(context);
        }
        IconTextCell cell = (IconTextCell) view;
        // An empty array is treated like no keys, so each row gets defaultIcon.
        if (iconKeys != null && iconKeys.length != 0) {
            String iconK = iconKeys[i];
            // Non-numeric keys are passed to the cell as they are
            if (!NumberChecks.isInteger(iconK)) {
                cell.setIconAndText(iconK, labels.get(i));
                return view;
            }
            // Example: key "3" is parsed to 3 and mapped through AvatarResources to a drawable id.
            int iconResId = AvatarResources.getInstance().getAvatar(Integer.valueOf(iconK));
            cell.setIconAndText(iconResId, labels.get(i));
        } else {
            cell.setIconAndText(defaultIcon, labels.get(i));
        }
        return view;
    }
}
