/*
 * Three centered text lines stacked vertically, forming a tip block; setText fills all of them in
 * one call.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class HomeTipCell extends LinearLayout {

    /**
     * Middle line; it shares the 24dp text size of the top line.
     */
    private TextView viewSmall;    // 中部
    private TextView viewBig;    // 顶部
    private TextView viewSmaller;   // 底部

    public HomeTipCell(Context context) {
        super(context);
        init(context);
    }

    public HomeTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Children are added top to bottom in the order viewBig, viewSmall, viewSmaller, which
        // fixes their on-screen order.
        viewBig = new TextView(context);
        viewBig.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        viewBig.setTextColor(0xff000000);
        viewBig.setGravity(Gravity.CENTER);
        this.addView(viewBig, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        viewSmall = new TextView(context);
        viewSmall.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        viewSmall.setTextColor(0xff000000);
        viewSmall.setGravity(Gravity.CENTER);
        this.addView(viewSmall, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        viewSmaller = new TextView(context);
        viewSmaller.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        viewSmaller.setTextColor(0xff000000);
        viewSmaller.setGravity(Gravity.CENTER);
        // The bottom line is smaller at 16dp and gets an extra top margin that separates it from
        // the two upper lines.
        this.addView(viewSmaller, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 8, 0, 0));

    }

    /**
     * Argument order differs from screen order: tv1 goes to the middle line, tv2 to the top and
     * tv3 to the bottom.
     */
    public void setText(String tv1, String tv2, String tv3) {
        viewSmall.setText(tv1);
        viewBig.setText(tv2);
        viewSmaller.setText(tv3);
    }

}
