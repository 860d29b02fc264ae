/*
 * A number-entry cell: a TextDetailSettingsCell header row at the top and, below it, a
 * NumberPicker beside a caption, each taking half the width. setRange picks plain integers from
 * min to max, while setOptions shows string labels over the indices 0 to length - 1. getValue
 * returns the picker's current value, which after setOptions is an index into the array. setDetail
 * fills the header row.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.NumberPicker;
import com.welritor.android.ui.cells.TextDetailSettingsCell;

public class HealthNumberInputCell extends FrameLayout {
    private NumberPicker picker;
    private TextView captionView;
    private TextDetailSettingsCell detailCell;

    public HealthNumberInputCell(Context context) {
        super(context);
        init(context);
    }

    public HealthNumberInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HealthNumberInputCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        detailCell = new TextDetailSettingsCell(context);
        addView(detailCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        addView(container,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 8, 64, 8, 8));


        picker = new NumberPicker(context);

        // A width of 0 with weight 1 on both children splits the row's width evenly between the
        // picker and the caption.
        container.addView(picker, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT,
                1.0f,
                16, 8, 16, 8));

        captionView = new TextView(context);
        captionView.setTextColor(0xde000000);
        AndroidUtilities.setTextSize(captionView, 16);
        captionView.setSingleLine(true);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.CENTER);

        container.addView(captionView, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT,
                1.0f,
                8, 16, 8, 16));
    }

    public void setDetail(CharSequence title, CharSequence value, boolean divider) {
        detailCell.setTextAndValue(title, value, divider);
    }

    public void setRange(int min, int max, CharSequence caption) {
        picker.setMinValue(min);
        picker.setMaxValue(max);

        captionView.setText(caption);
    }

    public void setOptions(String[] options, CharSequence caption) {
        // The labels replace the numbers shown. A three-element array gives the range 0 to 2, and
        // an empty array sets max to -1, below min 0.
        picker.setDisplayedValues(options);

        picker.setMinValue(0);
        picker.setMaxValue(options.length - 1);

        captionView.setText(caption);
    }

    public int getValue() {
        // Returns the raw picker value: the number itself after setRange, or the option index
        // after setOptions.
        return picker.getValue();
    }

    public void setNumber(int number) {
        // Takes the same kind of value getValue returns: a number within the range, or an index
        // after setOptions.
        picker.setValue(number);
    }

}
