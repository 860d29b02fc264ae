/*
 * Builds one TextView tab per adapter page in a horizontal container inside a scroll view and ties
 * the strip to a ViewPager. The pager's scroll callbacks store the current position and fraction,
 * scroll the strip and redraw, and onDraw turns that state into an indicator that slides between
 * tabs; page selection recolours the tab texts. Style setters either restyle the tabs or just
 * redraw. shouldExpand is the exception: it only takes effect when setViewPager builds the tabs.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * A row of text tabs, one per page of a ViewPager and named by its page titles. A tap on a tab
 * shows its page; an indicator under the current tab follows the pager's scrolling, above an
 * underline across the whole strip. The current tab's text takes the indicator colour.
 */
public class PagerTextSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Page index and fraction from the last onPageScrolled; onDraw reads them to place the
     * indicator.
     */
    private int currentPosition;
    private float currentOffset;

    private int indicatorColor = 0xff666666;
    private int underlineColor = 0x1a000000;
    private int indicatorHeight = AndroidUtilities.dp(3);
    private int underlineHeight = AndroidUtilities.dp(1);
    private int tabTextColor = 0xff666666;
    private boolean shouldExpand;
    private boolean shouldColorFilterIcon;

    public PagerTextSlidingTabStrip(Context context) {
        super(context);
        // Fills the viewport so the container is at least as wide as the strip, which lets
        // expanded tabs share the full width.
        setFillViewport(true);
        // Needed for onDraw to run, since a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first, and follows the pager.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: at position 2 with offset 0.5, a tab that starts at 240px and is 120px
                // wide makes the strip scroll to 300px, halfway through that tab.
                currentPosition = position;
                currentOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Text colours change only when a page is selected, not while scrolling.
                updateTabStyles();
            }
        });
        // Old tabs are removed so that a repeat call rebuilds the tabs from the current adapter.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // No adapter means no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tab.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tab moves the pager; the listener above then updates the strip.
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand each tab gets width 0 and weight 1 for an equal share; otherwise
            // it wraps its text.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Starts the indicator on the pager's current page with no offset.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        // -1 when there is no pager, so no tab gets the indicator colour.
        int selected = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            int color = i == selected ? indicatorColor : tabTextColor;
            tab.setTextColor(color);
            if (shouldColorFilterIcon) {
                for (Drawable icon : tab.getCompoundDrawables()) {
                    if (icon != null) {
                        // SRC_IN keeps each icon's shape and replaces its colour.
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the container's whole width, including parts scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        // Nothing more is drawn when there is no tab at the current position, as before
        // setViewPager or with an empty adapter.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Example: tab 0 at 0-100px and tab 1 at 100-180px with an offset of 0.5 give an indicator
        // from 50px to 140px.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    /**
     * Text colour of the tabs that are not current.
     */
    public void initTabTextColor(int color) {
        tabTextColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        updateTabStyles();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        // Only redraws, because the tab text is not affected.
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    /**
     * Tints a tab's icons with its text colour.
     */
    public void setShouldColorFilterIcon(boolean colorFilter) {
        shouldColorFilterIcon = colorFilter;
        updateTabStyles();
    }

    /**
     * Tabs share the strip's width equally instead of taking their text's width; set it before
     * setViewPager.
     */
    public void setShouldExpand(boolean expand) {
        // Existing tabs are not rebuilt; only a later setViewPager uses this.
        shouldExpand = expand;
    }
}
