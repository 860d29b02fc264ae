/*
 * A vertical cell for one titled measurement: a title row, then a horizontal row holding a
 * SinglePointChart and a column with a large value over its unit. init fills in placeholder texts
 * and takes the default color from md_blue_600. setColor later recolors the chart, value and title
 * together, while the unit keeps its grey. setValue shows the number and passes it to the chart,
 * and shows dashes for null. setDivider turns drawing on or off, and that decides whether onDraw
 * strokes the bottom line.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ColorResources;

public class ChartValueCell extends LinearLayout {
    private TextView titleView;
    private SinglePointChart chart;
    private TextView valueView;
    private TextView unitView;
    private int textColor;

    public ChartValueCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartValueCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Stored once so the title and value start with the same color until setColor replaces it.
        textColor = getResources().getColor(ColorResources.md_blue_600);

        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setText("体重");
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);

        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                16, 8, 8, 8));

        // A MATCH_PARENT height with weight 1 lets the content row take the vertical space left
        // over after the title.
        addView(
                content,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f,
                        16, 0, 8, 8));

        chart = new SinglePointChart(context);
        chart.setWrap(false);
        chart.setNoDataInfo("等待测量");
        // The chart is fixed at 64dp high, its 8dp right margin separates it from the value
        // column, and it shares the row's width through weights 1 and 2 with the value column.
        content.addView(chart, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, 1.0f, 0, 0, 8, 0));

        LinearLayout valueContent = new LinearLayout(context);
        valueContent.setOrientation(LinearLayout.VERTICAL);

        valueView = new TextView(context);
        valueView.setText("100");
        valueView.setTextColor(textColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        // The value is pinned to the bottom of its half and the unit, below, to the top of its
        // half, so the two meet at the middle of the column.
        valueView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        unitView = new TextView(context);
        unitView.setText("KG");
        unitView.setTextColor(getResources().getColor(ColorResources.md_grey_700));
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unitView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        valueContent.addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                1.0f));

        valueContent.addView(unitView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                1.0f));

        content.addView(valueContent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                2.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on each draw, with antialiasing and a 1dp stroke in the divider
        // color.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(ColorResources.divider_1));
        paint.setStrokeWidth(AndroidUtilities.dp(1));

        int width = canvas.getWidth();
        float height = canvas.getHeight();

        // The line is centered on y = canvas height, so only the upper half of the 1dp stroke
        // falls inside the canvas.
        canvas.drawLine(0, height, width, height, paint);
    }

    public void setColor(int color) {
        chart.setColor(color);
        valueView.setTextColor(color);
        titleView.setTextColor(color);
    }

    public void setDivider(boolean divider) {
        // LinearLayout skips onDraw while willNotDraw is set, so passing true lets onDraw run and
        // draw the divider, and false stops it.
        setWillNotDraw(!divider);
    }

    public void setStandardData(float standardData) {
        chart.setStandardData(standardData);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    public void setValue(Float value) {
        if (value != null) {
            // Concatenation uses Float.toString, so 72.5f shows as "72.5" and 70f as "70.0".
            valueView.setText("" + value);
            chart.setData(new Float(value));
        } else {
            // On null only the text changes to dashes, and the chart keeps whatever data it was
            // given before.
            valueView.setText("----");
        }
    }
}
