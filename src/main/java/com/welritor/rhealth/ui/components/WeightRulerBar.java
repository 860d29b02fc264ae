/*
 * A horizontal ruler view that the user drags or flings to pick a number, shown as a formatted
 * label under a fixed centre pointer. The only scroll state is truncateValue, a pixel offset along
 * the ruler. Gestures change it through onScroll, through a Scroller polled by flingRunnable, or
 * through changeRunnable stepping toward a target. Each onDraw turns the offset into value by
 * dividing by Unit.getPixelsPerUnit, and asks Unit for the graduations that fall inside the view.
 * Unit caches the first visible graduation index between draws, so each search starts from the
 * last position.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.welritor.android.AndroidUtilities;

import java.util.Iterator;

public class WeightRulerBar extends View implements GestureDetector.OnGestureListener {

    private GestureDetector detector;
    private Scroller scroller; // 滚动
    private DisplayMetrics dm;
    /**
     * Ruler offset in pixels; the ruler pixel equal to this value is drawn under the pointer.
     * onDraw clamps it to at least 0.
     */
    private int truncateValue = 0;
    private int targetTruncateValue = 0;
    /**
     * Pixels added per changeRunnable run; smoothToValue sets it to +100 or -100 according to the
     * direction of the target.
     */
    private int changeSpeed = 100;
    private float value;
    private String labelText;
    private Unit unit;

    private float guideScaleTextSize; // 刻度字体尺寸
    private float graduatedScaleWidth; // 刻度宽度
    private float graduatedScaleBaseLength; // 刻度线长度
    private int scaleColor; // 刻度线颜色

    private int labelColor, labelHeight; // 数字颜色，数字高度
    private float labelTextSize; // 数字字体大小

    private int backgroundColor; // 背景色

    private int pointerColor; // 指针颜色

    private float pointerRadius; // 指针区域半宽
    private float pointerStrokeWidth; // 指针描边宽度

    private PointF valuePointer; // 指针坐标

    private Paint scalePaint;
    private TextPaint labelPaint;
    private Paint backgroundPaint;
    private Paint pointerPaint;

    private Handler uiHandler = new Handler();

    /**
     * Re-posts itself while the Scroller is still animating, copying its x position into the
     * offset each frame, and stops once computeScrollOffset returns false.
     */
    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                truncateValue = scroller.getCurrX();
                invalidate();
                uiHandler.post(flingRunnable);
            }
        }
    };

    /**
     * Steps toward the target and clamps an overshoot. Example: offset 0, target 250, speed 100
     * gives 100, 200, then 300 clamped to 250; the next run sees equality and stops posting.
     */
    private Runnable changeRunnable = new Runnable() {
        @Override
        public void run() {
            if (truncateValue != targetTruncateValue) {
                truncateValue = truncateValue + changeSpeed;
                //处理跳过目标值的异常情况
                if ((changeSpeed > 0 && truncateValue > targetTruncateValue)
                        || changeSpeed <0 && truncateValue < targetTruncateValue) {
                    truncateValue = targetTruncateValue;
                }
                invalidate();
                uiHandler.post(changeRunnable);
            }
        }
    };

    public WeightRulerBar(Context context) {
        super(context);
        initView(context);
        initRulerView();
    }

    public WeightRulerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initRulerView();
    }

    public WeightRulerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initRulerView();
    }

    /**
     * The text is ellipsized at the end to fit width w, and the StaticLayout is built with that
     * same width, so the label never spills past the box.
     */
    private StaticLayout createStaticLayout(CharSequence text, TextPaint p, float w,
                                            Layout.Alignment align) {
        CharSequence aText = TextUtils.ellipsize(text, p, w, TextUtils.TruncateAt.END);
        int right = (int) w;
        return new StaticLayout(aText, 0, aText.length(), p, right, align, 1.0f, 0.0f, true,
                TextUtils.TruncateAt.END, right);

    }

    /**
     * Translates the canvas so the layout's origin lands at (x, y). save and restore keep that
     * translation from affecting later drawing.
     */
    private void drawText(CharSequence text, Canvas canvas, TextPaint p, float x, float y, float w,
                          Layout.Alignment align) {
        canvas.save();
        canvas.translate(x, y);
        createStaticLayout(text, p, w, align).draw(canvas);
        canvas.restore();
    }

    /**
     * Must run after initView, because every paint reads sizes and colours set there. labelHeight
     * is the larger of the rounded-up font height and the text size.
     */
    private void initRulerView() {
        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setStrokeWidth(graduatedScaleWidth);
        scalePaint.setTextSize(guideScaleTextSize);
        scalePaint.setColor(scaleColor);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        labelHeight = (int) Math.max((int) Math.ceil(fontMetrics.descent - fontMetrics.ascent),
                labelTextSize);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setStrokeWidth(pointerStrokeWidth);
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Sets dimensions and colours, then builds the Unit from the screen's vertical dpi and
     * switches it from its KG default to CM.
     */
    private void initView(Context context) {
        detector = new GestureDetector(context, this);
        // 刻度字体大小
        this.guideScaleTextSize = AndroidUtilities.dp(16);
        // 每个刻度线的宽度
        this.graduatedScaleWidth = AndroidUtilities.dp(2);
        // 刻度线长度
        this.graduatedScaleBaseLength = 100.0f;
        // 刻度线颜色
        this.scaleColor = 0xFF03070A;

        // 数字大小
        this.labelTextSize = AndroidUtilities.dp(24);
        // 数字颜色
        this.labelColor = 0xFF212121;
        // 背景色
        this.backgroundColor = 0xFFFFFFFF;
        // 指针颜色
        this.pointerColor = 0xFFF4511E;

        // 指针区域半宽
        this.pointerRadius = AndroidUtilities.dp(64);
        // 指针描边宽度
        this.pointerStrokeWidth = AndroidUtilities.dp(2);
        // 获取屏幕参数
        dm = getResources().getDisplayMetrics();
        // 设置单位
        unit = new Unit(dm.ydpi);
        unit.setType(Unit.CM);
    }

    /**
     * Asks the parent not to intercept before dispatching, so horizontal drags inside a scrolling
     * container keep reaching this view's detector.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public int getUnitType() {
        return unit.type;
    }

    public float getValue() {
        return value;
    }

    /**
     * Stops any running fling so a new touch grabs the ruler where it is. Returning true lets the
     * detector go on to deliver scroll and fling events.
     */
    public boolean onDown(MotionEvent e) {
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // 配置下坐标
        this.valuePointer = new PointF(width / 2, height * 3 / 4);

        // Negative offsets from drags or flings are written back as 0, so the ruler cannot scroll
        // below value 0.
        if (truncateValue <= 0) {
            // 防止越界
            truncateValue = 0;
        }
        // 绘制背景
        canvas.drawPaint(backgroundPaint);

        float length = AndroidUtilities.dp(16);

        // 绘制刻度
        int truncatePixels = (int) (truncateValue - valuePointer.x + AndroidUtilities.dp(16));
        Iterator<Unit.Graduation> graduations = unit.getPixelIterator(truncatePixels, (int) (width - AndroidUtilities.dp(32)));

        while (graduations.hasNext()) {
            Unit.Graduation g = graduations.next();
            float left = g.pixels - (truncateValue - valuePointer.x);
            float top = length;
            float right = left;
            float bottom = length + graduatedScaleBaseLength * g.relativeLength;
            // Graduations on whole numbers are drawn dark and given a number; the others are drawn
            // light grey.
            if (g.value % 1 == 0) {
                scalePaint.setColor(0xFF434343);
            } else {
                scalePaint.setColor(0xFFd9d9d9);
            }
            canvas.drawLine(left, top, right, bottom, scalePaint);
            if (g.value % 1 == 0) {
                canvas.save();
                String text = (int) g.value + "";
                // Centres the number horizontally under the line, with its baseline one scale-text
                // size below the line's end.
                canvas.translate(left - scalePaint.measureText(text) / 2, bottom + guideScaleTextSize);
                canvas.drawText(text, 0, 0, scalePaint);
                canvas.restore();
            }
        }
        //绘制标尺背景，方便看到选择值
        pointerPaint.setColor(0xFFf0f0f0);
        // Grey box under the pointer's horizontal bar, lying behind the value label and slightly
        // taller than one label line.
        canvas.drawRect(new RectF(valuePointer.x - pointerRadius, valuePointer.y, valuePointer.x + pointerRadius, valuePointer.y + labelHeight + AndroidUtilities.dp(4)), pointerPaint);
        // 绘制指针
        pointerPaint.setColor(pointerColor);
        // Vertical pointer runs from dp(8) above the top of the graduations down to the horizontal
        // bar at three quarters of the height.
        canvas.drawLine(valuePointer.x, length - AndroidUtilities.dp(8), valuePointer.x, valuePointer.y, pointerPaint);
        canvas.drawLine(valuePointer.x - pointerRadius, valuePointer.y, valuePointer.x + pointerRadius, valuePointer.y, pointerPaint);

        // Example in CM with ydpi 254: 100 pixels per unit, so offset 250 gives 2.5 and the label
        // "2.50 CM".
        value = truncateValue / unit.getPixelsPerUnit();
        labelText = unit.getStringRepresentation(value);

        // Label box is the pointer bar's width less dp(8), shifted right by dp(4) from the centred
        // position.
        float w = pointerRadius * 2 - AndroidUtilities.dp(8);
        float left = valuePointer.x + AndroidUtilities.dp(4) - w / 2;
        float top = valuePointer.y;
        drawText(labelText, canvas, labelPaint, left, top, w, Layout.Alignment.ALIGN_CENTER);
    }

    /**
     * Velocity is negated because a leftward swipe must raise the offset, matching onScroll. The
     * allowed x range is 0 to the current offset plus 3000, and the y range is 0 to 0, so vertical
     * motion is ignored.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // 当手指离开Touch的时候回调接口
        scroller = new Scroller(getContext());
        scroller.fling(truncateValue, 0, (int) velocityX
                        * -1,
                (int) velocityY
                        * -1, 0, truncateValue + 3000, 0, 0); // 开始惯性滑动标尺
        uiHandler.post(flingRunnable);
        return true;
    }

    public void onLongPress(MotionEvent e) {
        // 长按
    }

    /**
     * Height is always forced to exactly dp(120); the width spec passes through unchanged.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(120), MeasureSpec.EXACTLY));
    }

    private boolean scrolling = false;

    /**
     * distanceX is the previous x minus the current x. Dragging the finger left gives a positive
     * value, which raises the offset and moves the ruler left under the pointer.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // 拖动的时候回调
        scrolling = true;

        if (true) {
            truncateValue = (int) distanceX + truncateValue;
            float min = valuePointer.x - AndroidUtilities.dp(16);
            Log.e("truncateValue", "distanceX:" + distanceX + "#" + "truncateValue:" + truncateValue);
            invalidate();
        }
        return true;
    }

    public void onShowPress(MotionEvent e) {
        // 一次触摸发生时回调的方法

    }

    public boolean onSingleTapUp(MotionEvent e) {
        // 轻触抬起时回调
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Writes the field directly, without the validation in Unit.setType.
     */
    public void setUnitType(int type) {
        unit.type = type;
        invalidate();
    }

    /**
     * Converts a value to a pixel offset with the current unit's scale, cutting off the fraction;
     * negative values become 0.
     */
    public void setValue(float value) {
        if (value < 0) {
            value = 0;
        }
        truncateValue = (int) (value * unit.getPixelsPerUnit());
        invalidate();
    }

    /**
     * 平滑移动到指定数据
     *
     * @param smoothValue 数据
     */
    public void smoothToValue(float smoothValue) {
        if (smoothValue < 0) {
            smoothValue = 0;
        }
        // Target offset uses the same conversion as setValue. If it equals the current offset,
        // changeRunnable does nothing on its first run.
        targetTruncateValue = (int) (smoothValue * unit.getPixelsPerUnit());
        changeSpeed = (targetTruncateValue - truncateValue > 0) ? 100 : -100;
        uiHandler.post(changeRunnable);
    }

    /**
     * 单位，支持英寸、厘米、磅和千克
     */
    public class Unit {

        public static final int INCH = 0;
        public static final int CM = 1;
        public static final int LB = 3;
        public static final int KG = 4;

        private float dpi;
        /**
         * Start position and its graduation index from the previous getPixelIterator call, used as
         * the starting point of the next search.
         */
        private int truncatePixels = 0;
        private int graduationIndex = 0; // 刻度
        private int numberOfPixels;
        private int type = KG;

        Unit(float dpi) {
            this.dpi = dpi;
        }

        /**
         * Graduation index times precision; for INCH, index 3 gives 0.75.
         */
        protected float getValue(int graduationIndex) {
            return graduationIndex * getPrecision();
        }

        /**
         * Example for INCH at dpi 160: index 3 gives 0.75 × 160 = 120 px.
         */
        protected int getPixels(int graduationIndex) {
            return (int) (getValue(graduationIndex) * getPixelsPerUnit());
        }

        /**
         * Value step between neighbouring graduations; an unknown type gives 0.
         */
        private float getPrecision() {
            if (type == INCH) {
                return 0.25f;
            } else if (type == CM) {
                return 0.1f;
            } else if (type == LB) {
                return 0.1f;
            } else if (type == KG) {
                return 0.1f;
            } else {
                return 0;
            }
        }

        class Graduation { // 刻度对象
            int pixels;
            float value;
            float relativeLength;
        }

        /**
         * Moves the cached index so that it is the first graduation at or after the start when
         * scrolling right, or the last one at or before it when scrolling left, stopping at 0. The
         * returned iterator counts upward from there until a graduation lies past the start plus
         * viewWidth.
         */
        public Iterator<Graduation> getPixelIterator(int truncatePixels, int viewWidth) {
            if (this.truncatePixels < truncatePixels) {  // 向右移动，查找新的起始刻度

                // The forward search has no upper bound and ends only when some graduation reaches
                // the start position.
                for (int i = this.graduationIndex;; i++) {
                    if (getPixels(i) >= truncatePixels) {
                        this.graduationIndex = i;
                        break;
                    }
                }

            } else if (this.truncatePixels > truncatePixels) {

                for (int i = this.graduationIndex ; i >=0 ; i--) {
                    this.graduationIndex = i;
                    if (getPixels(i) <= truncatePixels) {
                        break;
                    }
                }
            }

            this.truncatePixels = truncatePixels;// 刻度线对应的位移
            numberOfPixels = truncatePixels + viewWidth; // 可见范围末端的像素位置
            return new Iterator<Unit.Graduation>() {
                int index = graduationIndex;
                // A single Graduation is reused and overwritten by each next(), so a caller must
                // read its fields before advancing.
                Graduation graduation = new Graduation();

                @Override
                public boolean hasNext() {
                    return getPixels(index) <= numberOfPixels;
                }

                @Override
                public Graduation next() {
                    graduation.value = getValue(index);
                    graduation.pixels = getPixels(index);
                    graduation.relativeLength = getGraduatedScaleRelativeLength(index);
                    index++;
                    return graduation;
                }

                @Override
                public void remove() {

                }
            };
        }

        /**
         * What's the relative length of the ruler's graduation
         *
         * @param index The index of the graduation
         * @return A float between 0.0f to 1.0f
         */
        private float getGraduatedScaleRelativeLength(int index) {
            // Length 1.0 marks whole units: every 4th quarter-inch, or every 10th tenth in the
            // other types. Halves get 0.75: every 2nd index for INCH, every 5th for the others.
            // All remaining marks get 0.5.
            if (type == INCH) {
                return (index % 4 == 0) ? 1.0f : (index % 2 == 0) ? 0.75f : 0.5f;
            } else if (type == CM) {
                return (index % 10 == 0) ? 1.0f : (index % 5 == 0) ? 0.75f : 0.5f;
            } else if (type == LB) {
                return (index % 10 == 0) ? 1.0f : (index % 5 == 0) ? 0.75f : 0.5f;
            } else if (type == KG) {
                return (index % 10 == 0) ? 1.0f : (index % 5 == 0) ? 0.75f : 0.5f;
            } else {
                return 0.0f;
            }
        }

        /**
         * Pixels per one displayed unit. INCH and LB use dpi directly, CM uses dpi / 2.54, and KG
         * uses dpi × 0.454, so at dpi 160 one KG spans about 72.6 px.
         */
        public float getPixelsPerUnit() {
            if (type == INCH) {
                return dpi;
            } else if (type == CM) {
                return dpi / 2.54f;
            } else if (type == LB) {
                return dpi;
            } else if (type == KG) {
                return dpi * 0.454f;
            } else {
                return 0.0f;
            }
        }

        /**
         * Always two decimals. For INCH the word is plural only above 1, so exactly 1.00 reads
         * "Inch".
         */
        public String getStringRepresentation(float value) {
            String measurementString = "";
            if (type == INCH)
                measurementString = value > 1 ? "Inches" : "Inch";
            else if (type == CM)
                measurementString =  "CM";
            else if (type == LB)
                measurementString = "LB";
            else if (type== KG)
                measurementString = "KG";
            return String.format("%.2f %s", value, measurementString);
        }

        /**
         * Values other than the four constants are ignored and the current type is kept.
         */
        public void setType(int type) {
            if ((type == INCH) || (type == CM) || (type == LB) || (type == KG))
                this.type = type;
        }
    }
}
