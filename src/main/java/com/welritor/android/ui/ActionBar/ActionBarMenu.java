/*
 * Lays out icon items in a horizontal row and ties them to the owning ActionBar, which holds the
 * shared item background and receives clicks through onItemClick.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * The row of icon items at the right of an ActionBar.
 */
public class ActionBarMenu extends LinearLayout {

    private final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        // The default item width is 48dp, converted to pixels here.
        return addItemWithWidth(id, icon, AndroidUtilities.dp(48));
    }

    /**
     * Width in pixels.
     */
    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id, icon);
        // Items get the bar's current background when they are created; later changes arrive
        // through setItemsBackground.
        if (parentActionBar.getItemsBackground() != 0) {
            item.setBackgroundResource(parentActionBar.getItemsBackground());
        }
        addView(item, new LayoutParams(width, LayoutHelper.MATCH_PARENT));
        return item;
    }

    void setItemsBackground(int resourceId) {
        // Restyles every child view in the row.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(resourceId);
        }
    }

    void onItemClick(int id) {
        parentActionBar.dispatchItemClick(id);
    }
}
