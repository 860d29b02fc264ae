/*
 * A rounded card showing the latest blood glucose reading: a 32dp title row at the top and an 80dp
 * row beneath it holding the reading. init builds the fixed layout and title text. setGluValue
 * fills the reading as a labeled string, with the value itself in a highlight color.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class LastGluCell extends FrameLayout {

    private TextView titleText;
    private TextView gluText;
    /**
     * The last text passed to gluText, rebuilt on each setGluValue call.
     */
    private SpannableString gluValue;
    private TextView timeTitle;

    public LastGluCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        this.setBackgroundResource(R.drawable.corner_background);

        LinearLayout layout = new LinearLayout(context);
        FrameLayout titleLayout = new FrameLayout(context);
        // The title row is 32dp tall; the content row below is offset by the same 32dp so the two
        // do not overlap.
        layout.addView(titleLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 32));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        titleText.setText("上一次测量记录");
        titleLayout.addView(titleText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        timeTitle = new TextView(context);
        timeTitle.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        // Right-aligned text in the title row, opposite the title.
        titleLayout.addView(timeTitle, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));
        this.addView(layout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 32, Gravity.TOP));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 80, Gravity.TOP, 0, 32, 0, 0));

        FrameLayout frameLayout = new FrameLayout(context);
        // Zero width with weight 1 makes the frame fill the row's width.
        linearLayout.addView(frameLayout, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, Gravity.CENTER));
        gluText = new TextView(context);
        gluText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        gluText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        frameLayout.addView(gluText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

    }

    /**
     * bg must be non-null, because its length sets where the color span starts.
     */
    public void setGluValue(String bg) {
        gluValue = new SpannableString("血糖值 " + bg);
        // The span runs from the total length minus bg's length to the end, so only the appended
        // value is colored, whatever the prefix length. For "5.6" it covers the last three
        // characters.
        gluValue.setSpan(new ForegroundColorSpan(Color.parseColor("#0288d1")), gluValue.length() - bg.length(), gluValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gluText.setText(gluValue);
    }

}
