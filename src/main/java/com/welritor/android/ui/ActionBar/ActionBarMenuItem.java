/*
 * Shows an icon in a frame. A click on it either reports its id through the parent menu to the bar
 * or, once addSubItem has built an entry list, toggles that list in a PopupWindow. The list layout
 * and the popup are created lazily and then reused, and each entry closes the popup and reports
 * its own id the same way.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * An icon item of an ActionBarMenu. A click reports the item's id to the bar's listener, unless
 * the item has sub items: then it opens them as a list, and a click on an entry reports the
 * entry's id.
 */
public class ActionBarMenuItem extends FrameLayout {

    private final ActionBarMenu parentMenu;
    /**
     * Null until the first addSubItem; once set, a click on the item toggles the list instead of
     * reporting the item's id.
     */
    private LinearLayout popupLayout;
    /**
     * Made around popupLayout on the first toggle and reused after that.
     */
    private PopupWindow popupWindow;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, final int id, int icon) {
        super(context);
        parentMenu = menu;
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // Icon 0 leaves the image empty.
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupLayout != null) {
                    toggleSubMenu();
                } else {
                    parentMenu.onItemClick(id);
                }
            }
        });
    }

    /**
     * Adds an entry to this item's list; icon 0 shows none.
     */
    public TextView addSubItem(final int id, String text, int icon) {
        if (popupLayout == null) {
            popupLayout = new LinearLayout(getContext());
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            // The list is at least 196dp wide.
            popupLayout.setMinimumWidth(AndroidUtilities.dp(196));
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        if (icon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            textView.setCompoundDrawablePadding(AndroidUtilities.dp(12));
        }
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the id is reported.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                parentMenu.onItemClick(id);
            }
        });
        // Each entry is 48dp tall and spans the list's width.
        popupLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        return textView;
    }

    private void toggleSubMenu() {
        // A second click on the item closes an open list.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        if (popupWindow == null) {
            // Focusable, so the popup takes input while it is shown.
            popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);
        }
        // The list opens over the item, its right edge on the item's right edge.
        popupLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Example: a 144px item and a 392px list give an x offset of 144 - 392 = -248, which lines
        // up the right edges; the y offset of minus the item's height lifts the list from under
        // the item to the item's top.
        popupWindow.showAsDropDown(this, getWidth() - popupLayout.getMeasuredWidth(), -getHeight());
    }
}
