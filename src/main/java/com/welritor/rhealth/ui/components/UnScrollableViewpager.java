/*
 * Wraps ViewPager with a switch that, when off, stops the pager from both intercepting and
 * handling touches, so swipes go to child views. setCurrentItem still changes pages in code
 * whether the switch is on or off.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnScrollableViewpager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setScanScroll(false) is called.
     */
    private boolean isCanScroll = true;
    public UnScrollableViewpager(Context context) {
        super(context);
    }

    public UnScrollableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setScanScroll(boolean isCanScroll){
        this.isCanScroll=isCanScroll;
    }

    /**
     * 是否拦截touch事件，此处当禁止滑动时不拦截，事件交给子view处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanScroll){
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves the gesture with the child view under the finger.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }


    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);

    }

    /**
     * 重写onTouch来控制是否执行滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCanScroll){
            return super.onTouchEvent(ev);
        }

        // Returning false means the pager consumes none of the gesture, so no drag starts.
        return false;
    }
}
