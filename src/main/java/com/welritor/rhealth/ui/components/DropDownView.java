/*
 * Shows a single-line white label followed by a 24dp drop-down arrow in a horizontal row. setValue
 * replaces the label text, and the public textView lets callers style the label directly.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;

public class DropDownView extends LinearLayout {

    private ImageView searchBtn;
    public TextView textView;

    public DropDownView(Context context) {
        super(context);
        initView(context);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Each child gets 8dp margins on both sides, so the arrow sits 16dp after the end of the text;
     * text of any length stays on one line.
     */
    public void initView(Context context){
        setOrientation(LinearLayout.HORIZONTAL);
        textView = new TextView(context);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

        searchBtn = new ImageView(context);
        searchBtn.setImageResource(R.drawable.ic_arrow_drop_down);
        addView(searchBtn, LayoutHelper.createLinear(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));
    }
    /**
     * Accepts any CharSequence, so styled text keeps its spans.
     */
    public void setValue(CharSequence value) {
        textView.setText(value);
    }
}
