/*
 * Draws a fixed 56dp circular button with an arrow bitmap in its center and reports presses to an
 * IOnClick callback. The view is its own touch listener. onTouch sets isClick on press, clears it
 * on release or cancel, and then invalidates, so draw paints the light circle color while the
 * button is pressed and the dark color otherwise. The callback fires as soon as the finger goes
 * down, not when it lifts.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.rhealth.ui.cell.IOnClick;

public class LeadCircleView extends View implements View.OnTouchListener {
    /**
     * Static, so all instances share it; the first init call creates it. draw sets its color on
     * every pass, so no instance keeps its own color here.
     */
    private static Paint circlePaint;
    private static Paint imagePaint;
    IOnClick iOnClick;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; draw reads it to choose the circle
     * color.
     */
    boolean isClick = false;

    public LeadCircleView(Context context) {
        super(context);
        init();
    }

    public LeadCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeadCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (circlePaint == null) {
            circlePaint = new Paint();
            circlePaint.setDither(true);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);
        }
        if (imagePaint == null) {
            imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            imagePaint.setDither(true);
        }
        // Without this registration onTouch never runs, so neither the pressed color nor the
        // callback would work.
        setOnTouchListener(LeadCircleView.this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isClick) {
            circlePaint.setColor(getResources().getColor(R.color.theme_primary_light));
        } else {
            circlePaint.setColor(getResources().getColor(R.color.theme_primary_dark));
        }
        // The radius is half the width, so the circle fills the square box that onMeasure forces.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, circlePaint);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.welritor.rhealth.xszk.R.drawable.ic_arrow_forward_white_24dp);
        // Centers the bitmap by offsetting half the leftover space. For example, a 24px bitmap on
        // a 147px canvas is drawn at (147-24)/2 = 61 on each axis.
        canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2, (canvas.getHeight() - bitmap.getHeight()) / 2, imagePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so the parent's constraints are ignored and the view is always a
        // 56dp square.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                if (iOnClick != null) {
                    iOnClick.onClick();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isClick = false;
                break;

            default:
                // other actions leave the pressed state unchanged and need no redraw
                return true;
        }
        // Only down, up and cancel reach this point, and each of them changes isClick, so each
        // needs a repaint.
        invalidate();
        return true;
    }

    /**
     * Replaces any earlier callback. Passing null stops click reporting, but the pressed highlight
     * still shows.
     */
    public void setIOnClick(IOnClick iOnClick) {
        this.iOnClick = iOnClick;
    }
}
