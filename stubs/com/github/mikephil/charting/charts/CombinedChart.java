// Stand-in for MPAndroidChart's CombinedChart (not served by any registry): bars and lines of one
// CombinedData in one chart, drawn in the given order (later kinds on top).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

import java.util.EnumSet;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR, LINE
    }

    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) {
            drawOrder = order;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        // A kind named twice is drawn once, at its first place.
        EnumSet<DrawOrder> drawn = EnumSet.noneOf(DrawOrder.class);
        for (DrawOrder kind : drawOrder) {
            if (!drawn.add(kind)) {
                continue;
            }
            if (kind == DrawOrder.BAR) {
                drawBars(canvas, data.getBarData());
            } else {
                drawLines(canvas, data.getLineData());
            }
        }
    }
}
