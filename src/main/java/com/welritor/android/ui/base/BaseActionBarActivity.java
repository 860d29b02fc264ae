package com.welritor.android.ui.base;

import android.view.View;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.rhealth.ui.activity.BaseActivity;

/**
 * The framework's screen base: the app's BaseActivity (bar, progress and dialogs), plus a bar
 * found in an inflated layout and a flag telling that the screen is destroyed.
 */
public class BaseActionBarActivity extends BaseActivity {

    /**
     * Set in onDestroy, so that late callbacks can skip a closed screen.
     */
    protected boolean destroyed;

    /**
     * Inflates the layout and uses its view with id actionBarId as the screen's bar.
     */
    protected void setContentView(int layoutResId, int actionBarId) {
        View view = getLayoutInflater().inflate(layoutResId, null, false);
        setContentView(view, (ActionBar) view.findViewById(actionBarId));
    }

    protected void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void setActionBarColor(ActionBar actionBar, int color) {
        if (actionBar != null) {
            actionBar.setBackgroundColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
