/*
 * A vertical cell with a single-line caption above a ValueGridView. setTitle sets the caption and
 * setValues hands a list straight to the grid's bindValue. bindSampleValues builds a fixed
 * four-entry list and binds it the same way.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ui.components.ValueGridView;

import java.util.ArrayList;
import java.util.List;

public class CaptionValueGridCell extends LinearLayout {

    private TextView captionView;
    private ValueGridView valueGrid;

    public CaptionValueGridCell(Context context) {
        super(context);
        init(context);
    }

    public CaptionValueGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptionValueGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        captionView = new TextView(context);
        captionView.setTextColor(0xde000000);
        AndroidUtilities.setTextSize(captionView, 16);
        captionView.setSingleLine(true);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.CENTER_VERTICAL);

        // The caption has a 16dp left margin and 8dp on the other sides, while the grid below uses
        // 8dp on all sides.
        addView(captionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 8, 8));

        valueGrid = new ValueGridView(context);

        addView(valueGrid, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));
    }

    public void bindSampleValues() {
        // Four entries with the same label and unit, mmHg. Three carry 120 and the third carries
        // 33, so the grid shows one value that differs from the rest.
        List<ValueGridView.Value> datas = new ArrayList<>();
        datas.add(new ValueGridView.Value("高压", "120", "mmHg"));
        datas.add(new ValueGridView.Value("高压", "120", "mmHg"));
        datas.add(new ValueGridView.Value("高压", "33", "mmHg"));
        datas.add(new ValueGridView.Value("高压", "120", "mmHg"));
        valueGrid.bindValue(datas);
    }

    public void setValues(List<ValueGridView.Value> values) {
        // The list is passed through unchanged, so what an empty or null list displays is decided
        // by ValueGridView.bindValue.
        valueGrid.bindValue(values);
    }

    public void setTitle(CharSequence title) {
        captionView.setText(title);
    }
}
