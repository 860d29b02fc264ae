/*
 * Draws a compact bar chart of a list of values behind a title and the latest value, with an
 * optional horizontal standard line. setValue stores the series, the scale inputs and the colors,
 * and it turns drawing on. onDraw then maps each value to a bar height with one shared factor k
 * and paints the bars, the part of each bar above the standard, and the line. setValue must run
 * before the cell is drawn, because onDraw reads maxValue and drawing stays off until then.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class DataCell extends FrameLayout {
    private TextView titleText;
    private TextView valueText;
    private Paint paint;
    private Paint chatPaint;
    private Paint standardPaint;
    /**
     * Holds a copy of the series passed to setValue; count mirrors its size.
     */
    private final List<Float> values = new ArrayList<>();

    private float standardValue;
    private Float maxValue;
    private int count = 0;
    private boolean drawStandard = false;

    public DataCell(Context context) {
        super(context);
        initView(context);
    }

    public DataCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DataCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Fills a bar from the bottom up to value*k plus pad, so a value of zero still shows a strip
     * pad pixels high.
     */
    private void drawChat(Canvas canvas, float value, float k, float left, float right, float bottom, float pad) {
        canvas.drawRect(new RectF(left, bottom - value * k - pad, right, bottom), chatPaint);
    }

    /**
     * Overpaints, with standardPaint, only the part of a bar that rises above the standard line.
     * When the value is at or below the standard, valueTop is not less than standardTop and
     * nothing is drawn.
     */
    private void drawOutChat(Canvas canvas, float value, float standardValue, float k, float left, float right, float bottom, float pad) {
        float valueTop = bottom - value * k - pad;
        float standardTop = bottom - standardValue * k - pad;
        if (valueTop < standardTop) {
            canvas.drawRect(new RectF(left, valueTop, right, standardTop), standardPaint);
        }
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5);
        }
        if (chatPaint == null) {
            chatPaint = new Paint();
            chatPaint.setStyle(Paint.Style.FILL);
        }
        if (standardPaint == null) {
            standardPaint = new Paint();
            standardPaint.setStrokeWidth(AndroidUtilities.dp(1));
        }

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(Color.BLACK);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        AndroidUtilities.setMaterialTypeface(valueText);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        titleText.setTextColor(0xff212121);
        titleText.setGravity(Gravity.CENTER);
        AndroidUtilities.setMaterialTypeface(titleText);


        addView(valueText, LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
        addView(titleText, LayoutHelper.createFrame(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The tallest bar reaches two thirds of the height left after pad. Example: a canvas
        // height of 144px with pad 4 gives height 140, and h = 280/3 = 93 by integer division.
        int pad = AndroidUtilities.dp(2);

        int width = canvas.getWidth();
        int height = canvas.getHeight() - pad;
        int h = height;
        h = h * 2 / 3;

        // k turns values into pixels by scaling the larger of standardValue and maxValue to h, so
        // both the line and the tallest bar fit. With h 93, maxValue 10 and standardValue 5, k is
        // 9.3 and a value of 8 tops out at 140 - 74.4 - 4 = 61.6. If maxValue is 0 or less and the
        // standard does not exceed it, k is 0 and every bar collapses to the pad strip.
        float k = 0;

        if (standardValue > maxValue) {
            k = h / standardValue;
        } else if (maxValue <= 0) {
            k = 0;
        } else {
            k = h / maxValue;
        }


        if (count > 0) {
            // Bar width uses integer division, e.g. 1080 / 7 = 154. The last bar is stretched to
            // the full width so the 2 leftover pixels are still covered.
            float bar = width / count;
            for (int i = 0; i < count; i++) {
                float vv;
                float vstand;
                if (i == count - 1) {
                    vv = values.get(i);
                    drawChat(canvas, vv, k, i * bar, width, height, pad);
                    if (drawStandard) {
                        vstand = values.get(i);
                        drawOutChat(canvas, vstand, standardValue, k, i * bar, width, height, pad);
                    }
                } else {
                    vv = values.get(i);
                    drawChat(canvas, vv, k, i * bar, (i + 1) * bar, height, pad);
                    if (drawStandard) {
                        vstand = values.get(i);
                        drawOutChat(canvas, vstand, standardValue, k, i * bar, (i + 1) * bar, height, pad);
                    }
                }
            }
        } else {
            // With no values, a single flat strip pad pixels high is drawn across the full width.
            drawChat(canvas, 0, 0, 0, width, height, pad);
        }
        if (drawStandard) {
            canvas.drawLine(0, height - standardValue * k - pad, width, height - standardValue * k - pad, standardPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 48dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }


    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setValueText(CharSequence text) {
        valueText.setText(text);
    }

    /**
     * Replaces the series, applies the three colors and sets the value text to the last element,
     * or "0.0" when the list is null or empty. A standard of zero or less turns off both the
     * overpaint and the line. setWillNotDraw(false) is needed because a FrameLayout otherwise
     * skips onDraw.
     */
    public void setValue(CharSequence title, List<Float> values, float maxValue, float standardValue, int textColor, int standardColor, int bgColor) {
        setBackgroundColor(bgColor);
        titleText.setText(title);
        chatPaint.setColor(textColor);
        standardPaint.setColor(standardColor);
        this.values.clear();
        if (values != null && values.size() > 0) {
            this.values.addAll(values);
        }
        count = this.values.size();
        float lastValue = 0;
        if (count > 0) {
            lastValue = this.values.get(count - 1);
        }
        valueText.setText(String.valueOf(lastValue));
        this.maxValue = maxValue;
        this.standardValue = standardValue;
        this.drawStandard = standardValue > 0;
        setWillNotDraw(false);
    }
}
