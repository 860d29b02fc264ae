/*
 * Contract a wheel view uses to get item views by index, an empty placeholder view and the item
 * count, and to register observers of data changes.
 */
package com.welritor.rhealth.ui.components.weelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    View getItem(int index, View convertView, ViewGroup parent);
    
    View getEmptyItem(View convertView, ViewGroup parent);
    
    int getItemsCount();
    
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
}
