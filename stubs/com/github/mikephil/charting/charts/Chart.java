// Stand-in for MPAndroidChart's Chart (not served by any registry): a view that holds the data it
// is given, draws it (through its subclasses) or a no-data text, a description, and a marker at the
// entry the user taps.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Unlike MPAndroidChart, the chart has no listener for value selection or gestures: a tap only
 * changes the stored highlight and redraws.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Share of each value drawn, from 0 to 1 while animateY runs. */
    protected float phaseY = 1f;
    protected Highlight highlight;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    /**
     * With an empty default no description is drawn unless one is set, whereas MPAndroidChart
     * shows the word Description until it is changed.
     */
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private String noDataText = "No chart data";
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private MarkerView markerView;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** May be called from any thread; the chart redraws on the main thread. */
    public void setData(T data) {
        this.data = data;
        highlight = null;
        postInvalidate();
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        highlight = null;
        postInvalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int color) {
        this.descriptionColor = color;
    }

    /** A second line under the no-data text. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Grows the values from 0 to their height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The entry a highlight points at, or null. */
    protected Entry entryFor(Highlight h) {
        List<DataSet<? extends Entry>> sets = data.getAllDataSets();
        if (h.getDataSetIndex() >= sets.size()) {
            return null;
        }
        return sets.get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    /** The entry under a touch point, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** Where on the view the entry of the highlight is drawn: {x, y}. */
    protected abstract float[] positionOf(Entry e, Highlight h);

    protected abstract void drawChart(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = highlightAt(event.getX(), event.getY());
            // Tapping the selected entry again clears the selection.
            if (h != null && highlight != null && h.getXIndex() == highlight.getXIndex()
                    && h.getDataSetIndex() == highlight.getDataSetIndex()) {
                h = null;
            }
            highlight = h;
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            float y = getHeight() / 2f;
            canvas.drawText(noDataText, getWidth() / 2f, y, paint);
            if (!TextUtils.isEmpty(noDataTextDescription)) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, y + paint.getTextSize() * 1.5f, paint);
            }
            return;
        }
        drawChart(canvas);
        if (!TextUtils.isEmpty(description)) {
            paint.setColor(descriptionColor);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, paint);
        }
        Entry e = highlight != null && markerView != null ? entryFor(highlight) : null;
        if (e != null) {
            float[] pos = positionOf(e, highlight);
            markerView.refreshContent(e, highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            int save = canvas.save();
            canvas.translate(pos[0] + markerView.getXOffset(), pos[1] + markerView.getYOffset());
            markerView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
