/*
 * Renders a 48dp-tall card with a calendar icon on the left, a start date beside it, an end date
 * on the right and a grey chevron in the middle. init adds the three children with fixed margins.
 * onDraw strokes two lines that meet at the vertical center and form a ">" between the dates.
 * Callers set the two labels through setStartDate and setEndDate.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class StartAndEndDataView extends CardView {
    /**
     * Static and shared, so every card draws its chevron with the same color and stroke settings.
     */
    private static Paint paint;

    private TextView startTextView;
    private TextView endTextview;

    public StartAndEndDataView(Context context) {
        super(context);
        init(context);
    }

    public StartAndEndDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StartAndEndDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converting to dp keeps the corner radius at 2dp on any screen density.
        setRadius(AndroidUtilities.dp(2f));
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1f);
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_perm_contact_calendar_black_24dp);
        // The icon is 48 wide with an 8 margin on each side, which is why the start text uses a
        // left margin of 64 (48 + 8 + 8) to clear it.
        addView(imageView, LayoutHelper.createFrame(48, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 8, 8, 8));
        startTextView = new TextView(context);
        startTextView.setTextSize(18f);
        startTextView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        startTextView.getPaint().setFakeBoldText(true);
        addView(startTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 64, 8, 8, 8));
        endTextview = new TextView(context);
        endTextview.setTextSize(18f);
        endTextview.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        endTextview.getPaint().setFakeBoldText(true);
        addView(endTextview, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 8, 8, 48, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first stroke runs from 24px left of center at the top to 24px right of center at
        // mid-height, and the second returns to the left at the bottom. On a 300px-wide,
        // 126px-tall canvas the points are (126,0), (174,63) and (126,126).
        canvas.drawLine(canvas.getWidth() / 2 - 24, 0, canvas.getWidth() / 2 + 24, canvas.getHeight() / 2, paint);
        canvas.drawLine(canvas.getWidth() / 2 + 24, canvas.getHeight() / 2, canvas.getWidth() / 2 - 24, canvas.getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is fixed. The width comes from the parent, and the chevron stays
        // centered because onDraw works from the canvas size.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the given text as is; no date formatting happens here.
     */
    public void setEndDate(CharSequence date) {
        endTextview.setText(date);
    }

    public void setStartDate(CharSequence date) {
        startTextView.setText(date);
    }
}
