/*
 * Draws a horizontal ruler that lets the user pick a weight by dragging, with the current value in
 * a dark box and a pointer at the centre of the view. Scroll gestures add their pixel distance to
 * mDistanceX. Each draw turns that distance into whole 0.1 steps, one step per fourteenth of the
 * width, adds them to weight, clamps the result to 0..maxWeight and keeps any leftover distance.
 * setFrame then picks which half-unit labels to print and where, so the chosen value lines up with
 * the centre. A handler loop driven by the Scroller keeps redrawing while a scroll or fling runs,
 * and clears the leftover distance when it stops.
 */
package com.welritor.rhealth.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.xszk.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeightBar extends View implements GestureDetector.OnGestureListener {

    /**
     * Base value; draw adds the pending steps, clamps the sum and stores it back here.
     */
    private float weight = 82.6f;

    /**
     * The paints are static, so every instance shares them; the first instance builds them, using
     * its own screen density for the text sizes.
     */
    private static Paint mFontPaint;
    private static Paint mLinePaint;
    private static Paint mSpotPaint;
    private static Paint mShowPaint;
    private static Paint mTextPaint;

    private GestureDetector detector;

    /**
     * Locale.US keeps '.' as the decimal mark, which Float.parseFloat needs when formatted strings
     * are read back.
     */
    private DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数

    private int maxWeight = 200;

    /**
     * Scrolled pixels not yet turned into 0.1 steps; the value is positive when the finger moves
     * left, which raises the weight.
     */
    private float mDistanceX;
    private int rectW = 30;
    private int rectH = 30;
    /**
     * Index in floats of the leftmost label to draw; closeFrameNum holds how many segments that
     * label sits from the left edge. setFrame sets both.
     */
    private int closetScaleIndex = -1;
    private List<Float> floats = new ArrayList<>();
    private int closeFrameNum;
    float density;
    private Scroller mScroller;
    private Handler mHandler = new Handler();
    /**
     * Canvas size from the last draw, used as the fling bounds.
     */
    private int xMax;
    private int yMax;

    public WeightBar(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public WeightBar(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public WeightBar(Context context) {
        super(context);
        initPaint(context);
    }

    /**
     * The context must be an Activity, because it is cast to read the display density.
     */
    private void initPaint(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        if (mFontPaint == null) {
            mFontPaint = new Paint();
            mFontPaint.setColor(getResources().getColor(R.color.colorGrey));
            mFontPaint.setTextSize(15 * density);
            mFontPaint.setDither(true);
        }
        if (mLinePaint == null) {
            mLinePaint = new Paint();
            mLinePaint.setColor(getResources().getColor(R.color.colorGrey));
            mLinePaint.setDither(true);
        }
        if (mSpotPaint == null) {
            mSpotPaint = new Paint();
            mSpotPaint.setColor(getResources().getColor(R.color.colorDeepGrey));
            mSpotPaint.setDither(true);
            mSpotPaint.setStyle(Paint.Style.FILL);
        }
        if (mShowPaint == null) {
            mShowPaint = new Paint();
            mShowPaint.setColor(0xff212121);
            mShowPaint.setDither(true);
            mShowPaint.setStyle(Paint.Style.FILL);
        }
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setDither(true);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTextSize(20 * density);
        }

        detector = new GestureDetector(context, this);
        // Steps of 0.5 up to and including maxWeight give 401 entries; sums of 0.5 are exact in
        // float, so indexOf in setFrame finds centerWeight by equality.
        for (float i = 0; i < maxWeight + 0.5; i += 0.5) {
            floats.add(i);
        }

        mScroller = new Scroller(context);
    }

    /**
     * Picks a half-unit anchor from the first decimal digit: 0 to 5 gives the whole part, 6 to 9
     * gives the whole part plus 0.5. The anchor is placed 7 minus its tenths offset segments from
     * the left, so the value lands on the centre tick. For example, 82.6 gives anchor 82.5 and
     * frame 6, which is shifted to 82.0 and frame 1, six segments left of centre.
     */
    private void setFrame(float weight) {
        String weightStr = String.valueOf(weight);
        float centerWeight;
        int index = weightStr.indexOf(".");
        if (index != -1 && weightStr.charAt(index + 1) >= '0' && weightStr.charAt(index + 1) <= '5') {
            centerWeight = (int) weight + 0.0f;
        } else if (index != -1 && weightStr.charAt(index + 1) > '5' && weightStr.charAt(index + 1) <= '9') {
            centerWeight = (int) weight + 0.5f;
        } else {
            centerWeight = weight;
        }
        this.closeFrameNum = (7 - (int) (Float.parseFloat(df.format(weight - centerWeight)) * 10));
        if (centerWeight >= 0)
            this.closetScaleIndex = floats.indexOf(centerWeight);
        if (closetScaleIndex < 0) return;
        // Shifting one label left moves it five segments, because labels are 0.5 apart and each
        // segment is worth 0.1.
        if (closeFrameNum >= 5) {
            if (closetScaleIndex - 1 >= 0) {
                this.closetScaleIndex -= 1;
                this.closeFrameNum -= 5;
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame queues another redraw.
        if (mScroller.computeScrollOffset()) {
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 96 dp; the width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96.0f), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, which calls onDown, onScroll and onFling below.
        return detector.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        xMax = canvas.getWidth();
        yMax = canvas.getHeight();
        // The width is split into 14 segments of mr pixels, each worth 0.1, so the centre at 7
        // segments marks the shown value.
        int mr = canvas.getWidth() / 14;

        int centerX = canvas.getWidth() / 2;

        canvas.drawRect(centerX - rectW * density - 5, 0, centerX + rectW * density + 10, rectH * density + 10, mShowPaint);
        // Triangle 20 px wide whose tip sits 9 px under the box and points at the centre tick.
        Path p = new Path();
        p.moveTo(centerX - 5, rectH * density + 10 + 9);
        p.lineTo(centerX - 10 - 5, rectH * density + 10);
        p.lineTo(centerX + 10 - 5, rectH * density + 10);
        p.close();
        canvas.drawPath(p, mShowPaint);
        // Pending distance becomes whole steps, rounded half up. With mr 50 and mDistanceX 130,
        // ticks is 3 and adds 0.3; the 150 px used are taken off at the end, leaving -20 px for
        // the next draw.
        int ticks = new BigDecimal(((float) mDistanceX) / mr).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        float weight = this.weight + Float.parseFloat(df.format(ticks * 0.1f));
        if (weight < 0) {
            weight = 0;
        } else if (weight >= maxWeight) {
            weight = maxWeight + 0;//若到达最高值，滑动事件无效
        }
        // The baseline sits 10 px below the text height, so the value fits inside the box.
        canvas.drawText("" + Float.parseFloat(df.format(weight)), centerX, mTextPaint.getTextSize() + 10, mTextPaint);
        // The ruler line runs under the box, with a dot at each segment boundary except the left
        // edge.
        for (int i = 0; i < 14; i++) {
            canvas.drawLine(mr * i, rectH * density + 10 + 30, mr * (i + 1), rectH * density + 10 + 30, mLinePaint);
            if (i != 0)
                canvas.drawCircle(mr * i, rectH * density + 10 + 30 + 1, 2, mSpotPaint);
        }
        float fontMr = mFontPaint.getTextSize();
        // Runs after clamping, so label positions match the value that gets stored.
        setFrame(weight);

        // Near the top of the range fewer than three labels remain, so only the entries up to the
        // last one are drawn: index 399 draws 2.
        if (closetScaleIndex >= floats.size() - 3) {
            for (int i = 0; i < floats.size() - closetScaleIndex; i++) {
                // Labels are 5 segments apart, starting closeFrameNum segments in, and are moved
                // left by the text size.
                canvas.drawText(String.valueOf(df.format(floats.get(i + closetScaleIndex))), closeFrameNum * mr + mr * 5 * i - fontMr, rectH * density + 10 + 30 + fontMr, mFontPaint);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                canvas.drawText(String.valueOf(df.format(floats.get(i + closetScaleIndex))), closeFrameNum * mr + mr * 5 * i - fontMr, rectH * density + 10 + 30 + fontMr, mFontPaint);
            }
        }
        // The offset is saved back, and the applied ticks are taken off mDistanceX so the next
        // draw does not add them again.
        this.weight = weight;
        mDistanceX -= ticks * mr;
    }

    /**
     * Returns the stored value rounded to one decimal.
     */
    public float getWeight() {
        return Float.parseFloat(df.format(weight));
    }

    /**
     * Clamping waits for the next draw.
     */
    public void setWeight(float weight) {
        this.weight = weight;
        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch drops leftover distance and stops any running scroll or fling.
        mDistanceX = 0;
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Adds the step distance to the pending offset not yet applied.
        this.mDistanceX += distanceX;
        // Each step adds a short scroller run from its previous end point, which keeps the redraw
        // loop alive while the finger moves.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), ((int) distanceX), 0);
        mHandler.post(mFlingRunnable);
        invalidate();
        return true;
    }

    /**
     * While the scroller is active, it reposts itself on mHandler and redraws; once the scroller
     * finishes, any distance not yet applied is cleared.
     */
    private Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScroller.setFinalX(0);
                invalidate();
                mHandler.post(mFlingRunnable);
            } else {
                mDistanceX = 0;
            }
        }
    };

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are negated and bounded by the last canvas size; the posted loop then redraws
        // until the fling ends.
        mScroller.fling(mScroller.getCurrX(), mScroller.getCurrX(), (int) velocityX * -1, (int) velocityY * -1, 0, xMax, 0, yMax);
        mHandler.post(mFlingRunnable);
        return true;
    }
}
