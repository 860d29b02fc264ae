/*
 * Shows a date string beside an image in a fixed-height horizontal row and reports taps to one
 * optional IOnClick listener. A tap on the row or on the image reaches onClick(View), which
 * forwards to the listener only if one was set through setOnClick.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class DatePickCell extends LinearLayout implements View.OnClickListener {
    private TextView date;
    private ImageView picker;
    private IOnClick onClick;

    public DatePickCell(Context context) {
        super(context);
        init(context);
    }

    public DatePickCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePickCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        date = new TextView(context);
        date.setTextColor(getResources().getColor(R.color.colorOrange));
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Weight 1 lets the date text take all remaining width, leaving the image at its own size
        // on the right.
        addView(date, LayoutHelper.createLinear(0, -2, 1.0f, Gravity.CENTER, 0, 4, 0, 4));

        picker = new ImageView(context);
        addView(picker, LayoutHelper.createLinear(-2, -2, Gravity.CENTER, 0, 4, 0, 4));

        // The image consumes its own clicks, so this handler sends them to the row's onClick to
        // give both the same result.
        picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickCell.this.onClick(DatePickCell.this);
            }
        });
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onClick != null) {
            onClick.onClick();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 48dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }


    public void setDate(String date) {
        this.date.setText(date);
    }

    public void setImage(int image) {
        this.picker.setImageResource(image);
    }

    public void setOnClick(IOnClick onClick) {
        this.onClick = onClick;
    }

}
