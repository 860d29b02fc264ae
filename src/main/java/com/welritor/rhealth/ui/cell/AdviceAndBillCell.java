/*
 * Builds a horizontal row of two tappable tiles, each an inner AdviceItemView with an icon, a
 * title and a one-line subtitle. All three constructors funnel into init, which creates both
 * tiles, fixes their titles and icons, and wires clicks to start HealthAdviceActivity or
 * PhysicalBillsActivity from the constructor's Context. After that, callers change only the
 * subtitles, through setAdviceInfo and setBillInfo; titles and icons stay as init set them.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.ui.activity.HealthAdviceActivity;
import com.welritor.rhealth.ui.activity.PhysicalBillsActivity;
import com.welritor.rhealth.xszk.R;

public class AdviceAndBillCell extends LinearLayout {
    /**
     * Left tile, added first to the horizontal LinearLayout; tapping it starts
     * HealthAdviceActivity.
     */
    private AdviceItemView adviceView;
    /**
     * Right tile; tapping it starts PhysicalBillsActivity, and it has no subtitle until
     * setBillInfo is called.
     */
    private AdviceItemView billView;

    public AdviceAndBillCell(Context context) {
        this(context, null);
    }

    public AdviceAndBillCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain into this one, so init runs exactly once per instance
     * whichever constructor is used.
     */
    public AdviceAndBillCell(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        adviceView = new AdviceItemView(context);
        adviceView.setBackgroundResource(R.drawable.corner_background);
        adviceView.setIconResource(R.drawable.icon_bill_48);
        adviceView.setTitle("健康建议");
        // Default subtitle, shown until setAdviceInfo replaces it.
        adviceView.setSubtitle("您的健康管家");
        // Both tiles get weight 1.0 with MATCH_PARENT width, so the LinearLayout splits the row
        // width evenly between them.
        addView(adviceView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 0, 0, 8, 0));

        billView = new AdviceItemView(context);
        billView.setBackgroundResource(R.drawable.corner_background);
        billView.setIconResource(R.drawable.icon_history_48);
        billView.setTitle("体检报告");
        // Unlike the advice tile, this one wraps its content height instead of matching the
        // parent.
        addView(billView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));
        billView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the constructor's Context, which is why init takes it as
                // final, and launches the screen from it.
                Intent intent = new Intent(context, PhysicalBillsActivity.class);
                context.startActivity(intent);
            }
        });
        adviceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HealthAdviceActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Replaces only the subtitle text; passing null leaves the subtitle line empty.
     */
    public void setAdviceInfo(CharSequence info) {
        adviceView.setSubtitle(info);
    }

    public void setBillInfo(CharSequence info) {
        billView.setSubtitle(info);
    }

    /**
     * A single tile: a FrameLayout that stacks an icon at the left, a title pinned to the top and
     * a subtitle pinned to the bottom, both texts indented past the icon.
     */
    private class AdviceItemView extends FrameLayout {
        private ImageView iconView;
        private TextView titleText;
        private TextView subtitleText;

        public AdviceItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            iconView = new ImageView(context);
            addView(iconView, LayoutHelper.createFrame(40, 40, Gravity.CENTER_VERTICAL, 8, 10, 8, 10));
            titleText = new TextView(context);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_900));
            // The left offset of 56 equals the icon's 8 left margin + 40 width + 8 right margin,
            // so the text starts just after the icon.
            addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 56f, 10F, 0, 0));
            subtitleText = new TextView(context);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // Single line with an end ellipsis keeps long info text from wrapping and making the
            // tile taller.
            subtitleText.setSingleLine();
            subtitleText.setEllipsize(TextUtils.TruncateAt.END);
            subtitleText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
            addView(subtitleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 56f, 0, 0, 10));
        }

        public void setIconResource(int resId) {
            iconView.setImageResource(resId);
        }

        public void setSubtitle(CharSequence info) {
            subtitleText.setText(info);
        }

        public void setTitle(CharSequence info) {
            titleText.setText(info);
        }
    }
}
