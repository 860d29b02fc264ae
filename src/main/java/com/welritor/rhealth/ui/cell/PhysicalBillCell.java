/*
 * A tappable rounded card for one history entry. It shows a fixed icon on the left, a title line
 * at the top and an intro line at the bottom. setData fills both text lines. A full-size selector
 * layer on top gives press feedback.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

/**
 * 历史记录Cell
 */
public class PhysicalBillCell extends FrameLayout {

    private TextView titleView;
    private TextView introView;
    private ImageView iconView;

    /**
     * The one- and two-argument constructors pass null and 0 down to the three-argument one, so
     * init runs exactly once per instance.
     */
    public PhysicalBillCell(Context context) {
        this(context, null);
    }

    public PhysicalBillCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhysicalBillCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.corner_background);

        FrameLayout contentLayout = new FrameLayout(context);
        addView(contentLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_history_48);
        // The icon is centred vertically, 8dp from the left, with 16dp margins above and below.
        contentLayout.addView(iconView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 16, 8, 16));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_900));
        // The 64dp left margin keeps both text lines clear of the icon column.
        contentLayout.addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, 64, 16, 8, 0));


        introView = new TextView(context);
        introView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        introView.setTextColor(getResources().getColor(com.welritor.android.R.color.body_text_3));
        // Bottom gravity with a 16dp bottom margin mirrors the title's 16dp top margin.
        contentLayout.addView(introView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 64, 0, 8, 16));

        // Added last, so it is drawn over the content and its list_selector background shows the
        // pressed state across the whole card.
        FrameLayout touchLayout = new FrameLayout(context);
        touchLayout.setBackgroundResource(R.drawable.list_selector);
        addView(touchLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces both text lines with the arguments as given, without formatting.
     */
    public void setData(String title, String intro) {
        titleView.setText(title);
        introView.setText(intro);
    }
}
