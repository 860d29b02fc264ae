/*
 * Builds a rounded card that shows the latest measurement. A 32dp header row has a fixed title on
 * the left and a caller-set time on the right. Below it, an 80dp row is split into three equal
 * columns for systolic pressure, diastolic pressure and heart rate. initView builds every child
 * view from each constructor. After that, callers only push text and colours through the four
 * setters, which write straight into the stored TextViews. Each value setter takes a colour along
 * with the text, so the caller decides how each reading is coloured.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class LastMeasureCell extends FrameLayout {
    private TextView titleText;
    private TextView timeTitle;
    private TextView heartRateText;
    private TextView hrValueText;
    private TextView highPressureText;
    private TextView hpValueText;
    private TextView lpValueText;
    private TextView lowPressureText;

    public LastMeasureCell(Context context) {
        super(context);
        initView(context);
    }

    public LastMeasureCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LastMeasureCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from every constructor. It only adds views and never removes any, so a second call
     * would stack another header and value row over the first.
     */
    public void initView(Context context) {

        setBackgroundResource(R.drawable.corner_background);
        LinearLayout topLayout = new LinearLayout(context);
        FrameLayout titleLayout = new FrameLayout(context);
        // The header is a FrameLayout, so gravity alone pins the title and the time to opposite
        // edges of the same 32dp line.
        topLayout.addView(titleLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 32));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        titleText.setText("上次测量记录");
        titleLayout.addView(titleText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        timeTitle = new TextView(context);
        timeTitle.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        titleLayout.addView(timeTitle, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));

        addView(topLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 32, Gravity.TOP));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The 32dp top margin equals the header height, so the value row starts right under the
        // header. Together the two rows cover 32 + 80 = 112dp from the top of the card.
        addView(contentLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 80, Gravity.TOP, 0, 32, 0, 0));

        FrameLayout hpLayout = new FrameLayout(context);
        FrameLayout lpLayout = new FrameLayout(context);
        FrameLayout hrLayout = new FrameLayout(context);
        // A width of 0 with weight 1 gives each of the three columns one third of the row,
        // whatever the length of their text.
        contentLayout.addView(hpLayout, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, Gravity.LEFT));
        contentLayout.addView(lpLayout, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, Gravity.CENTER));
        contentLayout.addView(hrLayout, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, Gravity.RIGHT));

        highPressureText = new TextView(context);
        highPressureText.setText("收缩压");
        highPressureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        highPressureText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));

        hpValueText = new TextView(context);
        hpValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        hpValueText.setGravity(Gravity.CENTER);
        // In each column the 14dp label is pinned 12dp below the top and the 25dp value 8dp above
        // the bottom of the 80dp column.
        hpLayout.addView(highPressureText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));
        hpLayout.addView(hpValueText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 8));

        lowPressureText = new TextView(context);
        lowPressureText.setText("舒张压");
        lowPressureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lowPressureText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));

        lpValueText = new TextView(context);
        lpValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        lpValueText.setGravity(Gravity.CENTER);
        lpLayout.addView(lowPressureText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));
        lpLayout.addView(lpValueText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 8));

        heartRateText = new TextView(context);
        heartRateText.setText("心率");
        heartRateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        heartRateText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        hrValueText = new TextView(context);
        hrValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        hrValueText.setGravity(Gravity.CENTER);
        hrLayout.addView(heartRateText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));
        hrLayout.addView(hrValueText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 8));
    }


    /**
     * The text appears as given at the right end of the header; nothing is formatted here.
     */
    public void setTimeTitle(CharSequence charSequence){
        timeTitle.setText(charSequence);
    }
    /**
     * Fills the right-hand column, under the heart-rate label. The colour is a resolved colour
     * int, not a resource id.
     */
    public void setPulseValue(CharSequence value, int color) {
        hrValueText.setText(value);
        hrValueText.setTextColor(color);
    }

    /**
     * Fills the left-hand column, under the systolic label, with the given colour int.
     */
    public void setSbpValue(CharSequence value, int color) {
        hpValueText.setText(value);
        hpValueText.setTextColor(color);
    }

    /**
     * Fills the middle column, under the diastolic label, with the given colour int.
     */
    public void setdbpValue(CharSequence value, int color) {
        lpValueText.setText(value);
        lpValueText.setTextColor(color);
    }

}
