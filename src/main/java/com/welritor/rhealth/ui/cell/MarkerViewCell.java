/*
 * A chart marker that draws a red map-pin shape holding the highlighted entry's value. The chart
 * passes the selected entry to refreshContent, which stores the formatted text. onDraw then paints
 * the pin and that text.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;

import java.text.DecimalFormat;

public class MarkerViewCell extends MarkerView {

    private String value;

    public MarkerViewCell(Context context, int layoutResource) {
        super(context, layoutResource);
        // ViewGroups skip onDraw by default; clearing this flag lets the custom drawing below run.
        setWillNotDraw(false);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float val = e.getVal();
        // Always two decimals, so 72.5 becomes "72.50". This must run before onDraw, which draws
        // the stored string.
        this.value = new DecimalFormat("0.00").format(val);
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.md_red_300));
        // The pin is drawn in a fixed 64dp square from the view's top-left corner, whatever
        // measured size the offsets above use.
        float width = AndroidUtilities.dp(64f);
        float height = AndroidUtilities.dp(64f);
        float midX = width / 2, midY = height / 2;
        float len = width / 3;
        float arc = (float) Math.toRadians(50);
        // The circle has radius width / 3 and sits at the centre. Angles run clockwise from the
        // right, so starting at 140° and sweeping 260° leaves a 100° gap at the bottom. With
        // useCenter false, the filled arc closes along the chord across that gap.
        canvas.drawArc(new RectF(midX - len, midY - len, midX + len, midY + len), 140f, 260f, false, paint);
        Path path = new Path();
        path.moveTo(midX, midY);
        // The left point sits at 140° and the right point at 40°, the two ends of the arc. The tip
        // lies len / cos(50°), about 1.56 × len, below the centre, where the tangents at those two
        // points meet. The triangle therefore carries the circle smoothly into a point.
        path.lineTo((float) (midX - len * Math.sin(arc)), (float) (midY + len * Math.cos(arc)));
        path.lineTo(midX, (float) (midY + len / Math.cos(arc)));
        path.lineTo((float) (midX + len * Math.sin(arc)), (float) (midY + len * Math.cos(arc)));
        canvas.drawPath(path, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(AndroidUtilities.dp(11));
        // The baseline sits on the circle centre, so the value is drawn just above the middle of
        // the pin head.
        canvas.drawText(value, midX, midY, paint);
    }

}
