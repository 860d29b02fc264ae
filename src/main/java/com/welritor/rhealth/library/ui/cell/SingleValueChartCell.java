/*
 * Draws a fixed-height card: a title at the top left, a single-value chart in the left two thirds,
 * and the value with its subtitle centred in the right third. An optional divider runs along the
 * bottom. onDraw must call drawTitle first, because its returned height sizes the chart area in
 * layoutChart, which drawChart and drawValue then read. One text paint and one line paint are
 * reused across all steps and keep their settings between calls, so each step sets the style,
 * colour, size and alignment it needs. The chart scales a single dot against an optional standard
 * and shows a dashed box with a message when the value is null.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.util2.IdOffsets;

import java.text.DecimalFormat;

public class SingleValueChartCell extends View {

    private float originX;
    private float bottomY;
    private float plotWidth;
    private float plotHeight;

    private float height, width;
    private float pointSize;
    private float padding;

    private int color;
    private boolean wrap;
    private String noDataText;
    private boolean needDivider;
    /**
     * Shared by the title, labels, rule, dot, value text and divider. drawTitle resets alignment
     * to LEFT each frame, and the standard label relies on that after drawValue left it at CENTER.
     */
    private final Paint textPaint = new Paint();
    /**
     * Only ever draws dashed strokes, so its path effect is never cleared.
     */
    private final Paint linePaint = new Paint();
    private final DashPathEffect dashEffect = new DashPathEffect(new float[]{5f, 5f, 5f, 5f}, 1);
    private final DecimalFormat format = new DecimalFormat("0.0");
    private final Path path = new Path();

    /**
     * Must be set before the first draw, because drawTitle reads data.title unconditionally.
     */
    private ChartValue data;

    public SingleValueChartCell(Context context) {
        this(context, null);
    }

    public SingleValueChartCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleValueChartCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void drawChart(Canvas canvas) {

        textPaint.setStrokeWidth(AndroidUtilities.dp(2f));

        // The box spans from the bottom of the title band (bottomY - plotHeight) to bottomY, so it
        // stays clear of the title.
        if (data.value == null) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(IdOffsets.offsetPrimary(color));
            linePaint.setPathEffect(dashEffect);
            canvas.drawRect(originX, bottomY - plotHeight, originX + plotWidth, bottomY, linePaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(AndroidUtilities.dp(16f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(IdOffsets.offsetPrimary(color));
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float txtYoffset = fontMetrics.descent;
            canvas.drawText(noDataText, plotWidth / 2 + originX, bottomY - plotHeight / 2 + txtYoffset, textPaint);
            return;
        }

        // Using twice the value as the span puts the dot at mid-height; a zero value gives scaleY
        // 0 and a dot on bottomY.
        float valSpan = data.value * 2;
        float scaleY = valSpan == 0 ? 0 : plotHeight / valSpan;

        if (data.standard != null) {
            // Example: standard 5 and value 8 give 8 <= 10, so scaleY is plotHeight / 10, the
            // standard line sits at mid-height and the dot at 0.8 of plotHeight. Value 12 uses
            // plotHeight / 12, putting the dot at the top of the chart area.
            if (data.value <= data.standard * 2) {
                scaleY = plotHeight / (data.standard * 2);
            } else {
                scaleY = plotHeight / (data.value);
            }

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(IdOffsets.offsetPrimary(color));
            textPaint.setTextSize(AndroidUtilities.dp(12f));
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float txtYoffset = fontMetrics.descent;
            String stdText = format.format(data.standard);
            float txtWidth = wrap ? textPaint.measureText(stdText) : textPaint.getTextSize() * 4;
            // Narrows plotWidth for this frame only, since layoutChart recomputes it on the next
            // draw. The dot's x, plotWidth / 2, moves with it.
            plotWidth -= txtWidth;

            float standardY = data.standard * scaleY;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(IdOffsets.offsetPrimary(color));
            linePaint.setPathEffect(dashEffect);
            path.reset();
            // The line starts at originX, while its end, the label and the rule are placed from
            // the narrowed plotWidth.
            path.moveTo(originX, bottomY - standardY);
            path.lineTo(plotWidth, bottomY - standardY);
            canvas.drawPath(path, linePaint);
            textPaint.setPathEffect(null);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(stdText, plotWidth + padding, bottomY - standardY + txtYoffset, textPaint);
            textPaint.setColor(0xffd9d9d9);
            // The vertical rule stops at the top of the chart area rather than the canvas top,
            // leaving the title band clear.
            canvas.drawLine(plotWidth, bottomY, plotWidth, bottomY - plotHeight, textPaint);
        }

        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(pointSize);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        // With a round cap and a stroke width of pointSize, the point is a dot of that diameter.
        canvas.drawPoint(plotWidth / 2, bottomY - (data.value * scaleY), textPaint);
    }

    private void drawDivider(Canvas canvas) {
        textPaint.setColor(0xffd9d9d9);
        textPaint.setStrokeWidth(AndroidUtilities.dp(1f));
        // y is the full height, so the line runs along the bottom edge of the 104dp cell.
        float y = height;
        float start = 0;
        float stop = width;
        canvas.drawLine(start, y, stop, y, textPaint);
    }

    /**
     * Places the title's top at padding (its baseline at padding - ascent, since ascent is
     * negative) and returns where the title band ends: padding plus the font height.
     */
    private float drawTitle(Canvas canvas) {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        textPaint.setTextSize(AndroidUtilities.dp(16f));
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float titleHeight = metrics.descent - metrics.ascent;
        canvas.drawText(data.title, padding, padding - metrics.ascent, textPaint);
        return padding + titleHeight;
    }

    private void drawValue(Canvas canvas) {
        // The right third spans 2w/3 to w, so its centre is w - w/6; e.g. a width of 300 px gives
        // 250.
        float valueCenterX = width - width / 6;
        float valueCenterY = bottomY - plotHeight / 2;

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        textPaint.setTextSize(AndroidUtilities.dp(25f));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float descent = metrics.descent;

        String text = data.value == null ? "----" : format.format(data.value);
        // Subtracting the descent lifts the baseline so the value sits just above the chart's
        // vertical middle; a null value shows "----".
        canvas.drawText(text, valueCenterX, valueCenterY - descent, textPaint);

        textPaint.setColor(0xff616161);
        textPaint.setTextSize(AndroidUtilities.dp(16f));
        metrics = textPaint.getFontMetrics();
        // The subtitle's baseline is one font height below the middle, which stacks it under the
        // value.
        canvas.drawText(data.subtitle, valueCenterX, valueCenterY + metrics.descent - metrics.ascent, textPaint);
    }

    private void init() {
        pointSize = AndroidUtilities.dp(5f);
        padding = AndroidUtilities.dp(8f);
        color = 0xff1e88e5;
        wrap = false;
        needDivider = false;

        noDataText = "未测量";

        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(AndroidUtilities.dp(2f));

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(AndroidUtilities.dp(2f));
    }

    private void layoutChart(Canvas canvas, float titleHeight) {
        height = canvas.getHeight();
        width = canvas.getWidth();
        originX = padding;
        bottomY = height - padding;
        // Example: width 300 px, height 208 px, padding 16 px and a title band of 50 px give
        // plotWidth 200 - 32 = 168, bottomY 192 and plotHeight 192 - 16 - 50 = 126.
        plotWidth = width * 2f / 3f - padding - padding;
        plotHeight = bottomY - padding - titleHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        System.currentTimeMillis();

        float titleHeight = drawTitle(canvas);
        layoutChart(canvas, titleHeight);
        drawChart(canvas);
        drawValue(canvas);
        if (needDivider) {
            drawDivider(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 104dp whatever the parent asks; the width follows the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(104f), MeasureSpec.EXACTLY));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setData(ChartValue data) {
        this.data = data;
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }

    public void setNoDataInfo(String info) {
        this.noDataText = info;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setPointSize(float pointSize) {
        if (pointSize > 10) {
            pointSize = 10;
        } else if (pointSize < 1) {
            pointSize = 1;
        }
        this.pointSize = AndroidUtilities.dp(pointSize);
    }

    /**
     * Holds one card's content, and the enclosing class reads its private fields directly. value
     * and standard may be null; a null value draws the no-data box and "----".
     */
    public static class ChartValue {
        private String title;
        private Float value;
        private Float standard;
        private String subtitle;

        public ChartValue(String title, Float value, Float standard, String subtitle) {
            this.title = title;
            this.value = value;
            this.standard = standard;
            this.subtitle = subtitle;
        }
    }
}
