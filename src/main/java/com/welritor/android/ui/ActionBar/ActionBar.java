/*
 * Builds a top bar as a FrameLayout. init lays out only the title column; the back button and the
 * single menu are created on first use, which is why measuring and restyling check them for null.
 * The item background resource is kept here and read by ActionBarMenu when it adds items.
 * onMeasure fixes the height and sets the title's margins so the title sits between the back
 * button and the menu.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * The bar at the top of a screen: a back button at the left (item id -1), a title with an
 * optional subtitle, and a menu of icon items at the right. Clicks on the back button and on the
 * items go to the listener set with setActionBarMenuOnItemClick.
 */
public class ActionBar extends FrameLayout {

    /**
     * Receives the id of each clicked item; -1 is the back button. Does nothing by itself.
     */
    public static class ActionBarMenuOnItemClick {
        /**
         * Empty body: clicks reach nothing until a subclass overrides it.
         */
        public void onItemClick(int id) {

        }
    }

    /**
     * Null until the first setBackButtonImage or setBackButtonDrawable with a real image; hiding
     * it later keeps the view.
     */
    private ImageView backButtonImageView;
    private LinearLayout titleContainer;
    private SimpleTextView titleTextView;
    private SimpleTextView subtitleTextView;
    /**
     * Null until createMenu.
     */
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    /**
     * 0 means no background; it is applied to the back button and to menu items, including ones
     * made later.
     */
    private int itemsBackgroundResId;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Margins stay at zero here and are set on every measure pass.
        addView(titleContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));

        titleTextView = new SimpleTextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleContainer.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        subtitleTextView = new SimpleTextView(context);
        subtitleTextView.setTextColor(0xddffffff);
        subtitleTextView.setTextSize(14);
        // Stays hidden until setSubtitle gets non-empty text.
        subtitleTextView.setVisibility(GONE);
        titleContainer.addView(subtitleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    /**
     * Returns early once the view is built, so repeated setters reuse one view instead of stacking
     * new ones.
     */
    private void createBackButtonImage() {
        if (backButtonImageView != null) {
            return;
        }
        backButtonImageView = new ImageView(getContext());
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        // Picks up a background that was set before the button existed.
        if (itemsBackgroundResId != 0) {
            backButtonImageView.setBackgroundResource(itemsBackgroundResId);
        }
        // 56dp wide at the left edge, which the title's 72dp left margin clears.
        addView(backButtonImageView, LayoutHelper.createFrame(56, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        backButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(-1);
            }
        });
    }

    /**
     * Shared by the back button and ActionBarMenu.onItemClick; clicks that arrive before a
     * listener is set are dropped.
     */
    void dispatchItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    /**
     * A resource id of 0 hides the back button.
     */
    public void setBackButtonImage(int resource) {
        // Hides the view rather than removing it, so a later non-zero resource shows the same view
        // again.
        if (resource == 0) {
            if (backButtonImageView != null) {
                backButtonImageView.setVisibility(GONE);
            }
            return;
        }
        createBackButtonImage();
        backButtonImageView.setVisibility(VISIBLE);
        backButtonImageView.setImageResource(resource);
    }

    /**
     * A null drawable hides the back button.
     */
    public void setBackButtonDrawable(Drawable drawable) {
        if (drawable == null) {
            if (backButtonImageView != null) {
                backButtonImageView.setVisibility(GONE);
            }
            return;
        }
        createBackButtonImage();
        backButtonImageView.setVisibility(VISIBLE);
        backButtonImageView.setImageDrawable(drawable);
    }

    public void setTitle(String value) {
        titleTextView.setText(value);
    }

    public void setSubtitle(String value) {
        subtitleTextView.setText(value);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle.
        subtitleTextView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    /**
     * Background of the back button and the menu items, those added later included.
     */
    public void setItemsBackground(int resourceId) {
        itemsBackgroundResId = resourceId;
        if (backButtonImageView != null) {
            backButtonImageView.setBackgroundResource(resourceId);
        }
        if (menu != null) {
            menu.setItemsBackground(resourceId);
        }
    }

    int getItemsBackground() {
        return itemsBackgroundResId;
    }

    /**
     * The bar has one menu: later calls return the same one.
     */
    public ActionBarMenu createMenu() {
        // Only the first call makes the menu and adds it, pinned to the right.
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
        }
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 56dp tall unless the parent fixes the height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : AndroidUtilities.dp(56);
        int menuWidth = 0;
        if (menu != null && menu.getVisibility() != GONE) {
            // The menu may take up to the bar's full width and must match the bar's height; its
            // measured width then sets the title's right margin.
            menu.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth = menu.getMeasuredWidth();
        }
        // The title starts after the back button and stops before the menu.
        LayoutParams params = (LayoutParams) titleContainer.getLayoutParams();
        boolean hasBack = backButtonImageView != null && backButtonImageView.getVisibility() != GONE;
        // 72dp leaves room for the 56dp back button plus 16dp; without the button the title starts
        // 16dp in.
        params.leftMargin = AndroidUtilities.dp(hasBack ? 72 : 16);
        // Example: a menu of two 48dp items measures 96dp, so the title stops that width plus 4dp
        // from the right; with no visible menu the gap is 16dp.
        params.rightMargin = menuWidth + AndroidUtilities.dp(menuWidth == 0 ? 16 : 4);
        // Children are measured with the resolved height given as exact.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
