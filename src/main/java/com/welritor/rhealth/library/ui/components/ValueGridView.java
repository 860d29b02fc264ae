/*
 * Draws one or more labelled readings side by side on one canvas, with equal-width cells. Each
 * cell stacks a name, a large value and a description, all centred. bindValue replaces the list,
 * fills in colours for values that have none and invalidates. onDraw then draws the cells and the
 * dividers between them and stores the content height in viewHeight, which onMeasure reports as an
 * exact height. The three paints are static and shared by every instance; drawItem sets colour and
 * size on them before each use.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.util2.TextLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class ValueGridView extends View {
    public static class Value {
        public final CharSequence name;
        public final CharSequence value;
        public final CharSequence desc;

        /**
         * -1 means no colour has been chosen. bindValue replaces it with a palette colour and
         * writes that into this object, so the choice sticks when the same object is bound again.
         */
        public int color;

        public Value(CharSequence name, CharSequence value, CharSequence desc) {
            this(name, value, desc, -1);
        }

        public Value(CharSequence name, CharSequence value, CharSequence desc, int color) {
            this.name = name == null ? "" : name;
            this.value = value == null ? "" : value;
            this.desc = desc == null ? "" : desc;
            this.color = color;
        }
    }

    /**
     * Palette indexed by list position for values without a colour; a seventh value wraps back to
     * the first entry.
     */
    private static final int[] VALUE_COLOR = new int[]{
            0xff8E24AA, 0xff1E88E5, 0xffF4511E, 0xff0A8F08, 0xffF4511E, 0xff00897B
    };

    /**
     * Created once in init and shared by all views. drawItem resets colour and size before
     * drawing, so one view's text settings do not leak into another's.
     */
    private static TextPaint textPaint;
    private static TextPaint valuePaint;
    private static Paint dividerPaint;

    private int textSizeForName = 16;
    private int textSizeForValue = 34;
    private int textSizeForDesc = 14;

    private int textColorForName = 0xff212121;
    private int textColorForDesc = 0x80000000;
    /**
     * Null means each value is drawn in its own colour; once set, this overrides the colour of
     * every value.
     */
    private Integer textColorForValue;

    /**
     * Height that onMeasure reports. It starts at 96dp and is replaced by the measured content
     * height after each draw.
     */
    private float viewHeight = AndroidUtilities.dp(96);
    private final List<Value> values = new ArrayList<>();

    private boolean needDivider = true;

    public ValueGridView(Context context) {
        super(context);
        init(context);
    }

    public ValueGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValueGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void drawDivider(Canvas canvas, float x, float height) {
        int padding = AndroidUtilities.dp(16);

        // Inset 16dp from the top and bottom of the full canvas height, not the content height.
        canvas.drawLine(x, padding, x, height - padding, dividerPaint);
    }

    /**
     * Returns the y just below the description, which onDraw uses to derive the view height. Text
     * is inset 8dp on each side of the cell, hence the text width is the cell width minus 16dp.
     */
    private float drawItem(Canvas canvas, Value value, float cellWidth, float x, float y) {
        float textWidth = cellWidth - AndroidUtilities.dp(16);

        float textX = x + AndroidUtilities.dp(8);
        float textY = y;
        //绘制标题
        {
            textPaint.setColor(textColorForName);
            textPaint.setTextSize(AndroidUtilities.sp(textSizeForName));
            TextLayoutUtils.drawTextLayout(value.name, canvas, textPaint, textX, textY, textWidth, Layout.Alignment.ALIGN_CENTER);
            float textHeight = TextLayoutUtils.measureTextHeight(textPaint, AndroidUtilities.dp(20));

            // Each block moves y down by the height TextLayoutUtils.measureTextHeight gives for
            // the current paint, plus a 4dp gap. The description adds no gap after it.
            textY = textY + (textHeight + AndroidUtilities.dp(4));
        }
        //绘制数值
        {
            valuePaint.setColor(textColorForValue != null ? textColorForValue : value.color);
            valuePaint.setTextSize(AndroidUtilities.sp(textSizeForValue));
            TextLayoutUtils.drawTextLayout(value.value, canvas, valuePaint, textX, textY, textWidth, Layout.Alignment.ALIGN_CENTER);
            float textHeight = TextLayoutUtils.measureTextHeight(valuePaint, AndroidUtilities.dp(32));

            textY = textY + (textHeight + AndroidUtilities.dp(4));
        }
        //绘制描述
        {
            textPaint.setColor(textColorForDesc);
            textPaint.setTextSize(AndroidUtilities.sp(textSizeForDesc));
            TextLayoutUtils.drawTextLayout(value.desc, canvas, textPaint, textX, textY, textWidth, Layout.Alignment.ALIGN_CENTER);

            float textHeight = TextLayoutUtils.measureTextHeight(textPaint, AndroidUtilities.dp(20));

            textY = textY + textHeight;
        }

        return textY;
    }

    private void init(Context context) {
        // Only the first view to be built sets up the shared paints; later views reuse them as
        // they are.
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColorForName);
            textPaint.setTextSize(AndroidUtilities.sp(textSizeForName));
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        if (valuePaint == null) {
            valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            valuePaint.setColor(0xff212121);
            valuePaint.setTextSize(AndroidUtilities.sp(textSizeForValue));
            valuePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }

        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setColor(0xffd9d9d9);
        }
    }

    public void bindValue(Value value) {
        // Passing null clears the view, so it draws nothing until new values are bound.
        values.clear();
        if (value != null) {
            values.add(value);
        }

        if (value != null && value.color == -1) {
            value.color = VALUE_COLOR[0];
        }

        invalidate();
    }

    public void bindValue(List<Value> list) {
        values.clear();
        if (list != null && list.size() > 0) {
            values.addAll(list);
        }

        // Example: with eight uncoloured values, index 6 gets VALUE_COLOR[0] and index 7 gets
        // VALUE_COLOR[1]. Values that already have a colour keep it.
        for (int i = 0; i < values.size(); i++) {
            Value v = values.get(i);
            if (v.color == -1) {
                v.color = VALUE_COLOR[i % VALUE_COLOR.length];
            }
        }

        invalidate();
    }

    /**
     * Does not invalidate; the change shows on the next draw.
     */
    public void needDivider(boolean b) {
        needDivider = b;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int itemCount = values.size();
        // With nothing bound, nothing is drawn and viewHeight keeps its last value.
        if (itemCount == 0) {
            return;
        }

        final float canvasHeight = canvas.getHeight();
        //按照内容计算Canvas的宽度
        float cellWidth = (canvas.getWidth() - AndroidUtilities.dp(16)) / (float) itemCount;

        // Cells share the width left after an 8dp margin on each side. Example: on a 1080px canvas
        // where 16dp is 48px, three values get (1080 - 48) / 3 = 344px cells, and the first starts
        // at x = 24px.
        float x = AndroidUtilities.dp(8);
        float y = AndroidUtilities.dp(8);
        int index = 0;
        for (Value value : values) {
            // Only the last item's bottom is kept. All items use the same paints and sizes, so
            // that bottom stands for every cell.
            viewHeight = drawItem(canvas, value, cellWidth, x, y);

            x = x + cellWidth;

            // A divider goes on the right edge of every cell except the last, so n cells get n - 1
            // dividers.
            if (needDivider && index < itemCount - 1) {
                drawDivider(canvas, x, canvasHeight);
            }
            index++;
        }

        // Leaves 16dp of space below the description.
        viewHeight = viewHeight + AndroidUtilities.dp(16);

        // Asks for a new measure so that onMeasure picks up the updated viewHeight.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is always forced to viewHeight.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) viewHeight, MeasureSpec.EXACTLY));
    }

    /**
     * None of these colour and size setters invalidate, so changes show on the next draw. Sizes
     * are converted with AndroidUtilities.sp when drawing.
     */
    public void setTextColorForDesc(int textColorForDesc) {
        this.textColorForDesc = textColorForDesc;
    }

    public void setTextColorForName(int textColorForName) {
        this.textColorForName = textColorForName;
    }

    public void setTextColorForValue(int textColorForValue) {
        this.textColorForValue = textColorForValue;
    }

    public void setTextSizeForDesc(int textSizeForDesc) {
        this.textSizeForDesc = textSizeForDesc;
    }

    public void setTextSizeForName(int textSizeForName) {
        this.textSizeForName = textSizeForName;
    }

    public void setTextSizeForValue(int textSizeForValue) {
        this.textSizeForValue = textSizeForValue;
    }
}
