package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds the containers that screens put their ActionBar and content in.
 */
public class ActionBarLayout {

    /**
     * A vertical column: the bar first, the content under it.
     */
    public static class LinearLayoutContainer extends LinearLayout {

        public LinearLayoutContainer(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
