package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.Components.LayoutHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A banner that pages through its views in a loop, by itself once auto-play starts, with the
 * current page's title (when titles are given) at the bottom.
 */
public class DecentBanner extends FrameLayout {

    /** Loops per view: the pager holds this many copies of the list, starting in the middle. */
    private static final int LOOPS = 200;

    private final ViewPager viewPager;
    private final TextView titleView;
    private List<?> titles;
    private int intervalMillis;
    private boolean playing;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (!playing || viewPager.getAdapter() == null) {
                return;
            }
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            postDelayed(this, intervalMillis);
        }
    };

    public DecentBanner(Context context) {
        this(context, null);
    }

    public DecentBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(GONE);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 16));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    /**
     * @param views          the pages, shown in a loop
     * @param titles         a title per page, or an empty list for none
     * @param intervalSeconds seconds each page stays while auto-playing
     * @param scrollMillis   how long the move to the next page takes
     */
    public void start(List<View> views, List<?> titles, int intervalSeconds, int scrollMillis) {
        this.titles = titles;
        this.intervalMillis = intervalSeconds * 1000;
        setScrollDuration(scrollMillis);
        viewPager.setAdapter(new DecentBannerAdapter(views.size() * LOOPS, views));
        viewPager.setCurrentItem(views.size() * (LOOPS / 2), false);
        showTitle(viewPager.getCurrentItem());
    }

    public void startAutoPlay() {
        playing = true;
        removeCallbacks(advance);
        postDelayed(advance, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void showTitle(int position) {
        if (titles == null || titles.isEmpty()) {
            titleView.setVisibility(GONE);
            return;
        }
        titleView.setVisibility(VISIBLE);
        titleView.setText(String.valueOf(titles.get(position % titles.size())));
    }

    private void setScrollDuration(final int millis) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
