/*
 * Builds a screen in code: an action bar with a fixed title, a full-width TimeCell below it, and a
 * menu handler that finishes the activity when the action bar reports id -1.
 */
package com.welritor.rhealth.ui.test;

import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.ui.cell.TimeCell;

/**
 * Scratch screen of MainActivity's "View Test" menu item: shows the year and month wheels of
 * TimeCell.
 */
public class ViewTextActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("View Test");
        layout.addView(actionBar);
        layout.addView(new TimeCell(this), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(layout, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Any other id goes no further than the base class handler called just above.
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
