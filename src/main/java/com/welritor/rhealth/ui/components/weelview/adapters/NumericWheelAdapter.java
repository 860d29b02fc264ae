/*
 * Builds one single-line, centred TextView for each whole number from minValue to maxValue, with
 * index 0 showing minValue. It also builds a blank row of the same style for the wheel's empty
 * slots. A DataSetObservable holds the wheel's observer, but minValue and maxValue are final, so
 * the count never changes after construction.
 */
package com.welritor.rhealth.ui.components.weelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * Wheel items for the whole numbers from minValue to maxValue, one text row each.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    /**
     * Size in sp, read when each view is styled, so a new size shows only in views built
     * afterwards.
     */
    private int textSize = 18;
    private final DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Runs after the text is set, so a subclass overriding it styles the view last.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(0xff585858);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setLines(1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0..count-1 give null, which WheelView treats as a row to skip.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Reuses convertView only if it is already a TextView; WheelView passes null, so a new
        // view is made each time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6));
        view.setText(String.valueOf(minValue + index));
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Uses the same padding, style and one-line limit as the number rows so blank rows keep
        // the same height.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6));
        view.setText("");
        configureTextView(view);
        return view;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
