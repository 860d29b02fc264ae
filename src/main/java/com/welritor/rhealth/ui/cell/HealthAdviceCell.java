/*
 * Renders an advice card on a rounded background, stacked vertically: a header row holding a time
 * label, a thin divider, then a multi-line advice text. Both labels start with built-in text that
 * setTime and setAdvice replace.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class HealthAdviceCell extends LinearLayout {
    private TextView adviceView;
    private TextView timeView;

    /**
     * The shorter constructors delegate to the three-argument one, so init runs exactly once per
     * instance.
     */
    public HealthAdviceCell(Context context) {
        this(context, null);
    }

    public HealthAdviceCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthAdviceCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.corner_background);

        // The header row is its own horizontal layout, though only the time label is added to it.
        LinearLayout timeAdviceLayout = new LinearLayout(context);
        timeAdviceLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(timeAdviceLayout, LayoutHelper.createLinear(-1, -2));

        timeView = new TextView(context);
        timeView.setText("2016-11-20 09:36");
        timeView.setTextColor(getResources().getColor(com.welritor.android.R.color.body_text_2));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeAdviceLayout.addView(timeView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 16, 8, 16, 8));

        View lineView = new View(context);
        lineView.setBackgroundColor(0xffd9d9d9);
        // For this addView overload, a width of -1 is MATCH_PARENT and a height of 1 is a single
        // pixel, not a dp value.
        addView(lineView, -1, 1);

        adviceView = new TextView(context);
        // Although built as a SpannableString, no spans are applied, so it shows as plain text
        // with blank lines between its sections.
        SpannableString text = new SpannableString("健康建议：\n体重超标啦，需要减肥了。\n\n饮食建议：\n血压有点高，少盐多锻炼。\n\n营养建议：\n血糖时而飙，注意苏木杰。健康最重要，幸福乐哈哈。");
        adviceView.setText(text);
        adviceView.setTextColor(0xff212121);
        adviceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(adviceView, LayoutHelper.createLinear(-1, -2, 16, 8, 16, 8));
    }

    public void setAdvice(CharSequence text) {
        adviceView.setText(text);
    }

    public void setTime(CharSequence text) {
        timeView.setText(text);
    }
}
