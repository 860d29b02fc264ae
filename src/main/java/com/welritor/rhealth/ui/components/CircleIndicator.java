/*
 * Draws one dot per adapter page of the attached ViewPager and fills the dot of the selected page.
 * setViewPager moves this view's page-change listener to the new pager and takes that pager's
 * current item. From then on, onPageSelected keeps selected in step and triggers a redraw.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int selected;

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        selected = viewPager.getCurrentItem();
        invalidate();
    }


    /**
     * Zero when no pager or adapter is set, in which case onDraw draws nothing.
     */
    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 16 dp as far as the spec allows; the width is left to the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, resolveSize(AndroidUtilities.dp(16), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        int radius = AndroidUtilities.dp(3);
        int step = AndroidUtilities.dp(12);
        // Centres the row. Example: a width of 200 px, 3 dots and a step of 36 px give x = (200 -
        // 72) / 2 = 64, so the dots sit at 64, 100 and 136.
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Opaque white for the selected page, and white at 40 percent alpha for the others.
            paint.setColor(i == selected ? 0xffffffff : 0x66ffffff);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
