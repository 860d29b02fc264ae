/*
 * Shows an action bar with a done item above a container that holds a ChangePasswordFragment.
 * Pressing done posts dataSynced through NotificationCenter with this activity's userId. The
 * fragment, given that same object, reacts to it. Item id -1 finishes the activity. The container
 * id is saved and restored, so that after the activity is recreated the fragment can be found
 * again and handed the new activity's userId.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.ui.fragment.ChangePasswordFragment;
import com.welritor.rhealth.xszk.R;

/**
 * Changes the password with the old one. Hosts ChangePasswordFragment, which submits its form
 * when dataSynced arrives with the id it was given; the done item posts exactly that.
 */
public class ChangePasswordActivity extends BaseActionBarActivity {

    private static final int done_button = 1;

    /** The fragment compares references, so the same boxed object is given and posted. */
    private final Integer userId = System.identityHashCode(this);

    private static final String STATE_CONTAINER_ID = "container_id";

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        layout.addView(actionBar);
        FrameLayout container = new FrameLayout(this);
        // A saved id is reused so that findFragmentById below can locate the fragment restored
        // into this container.
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CONTAINER_ID, View.generateViewId())
                : View.generateViewId();
        container.setId(containerId);
        layout.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(layout, actionBar);

        actionBar.setTitle(getString(R.string.change_password));
        actionBar.createMenu().addItem(done_button, R.drawable.ic_done);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                } else if (id == done_button) {
                    // Posts the very object handed to the fragment, since the fragment matches by
                    // reference.
                    NotificationCenter.getInstance().postNotificationName(NotificationIds.dataSynced, userId);
                }
            }
        });

        ChangePasswordFragment fragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentById(containerId);
        if (fragment == null) {
            fragment = new ChangePasswordFragment();
            fragment.setUserId(userId);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        } else {
            // Passed again so that the fragment holds this activity's userId object, the one the
            // done item posts.
            fragment.setUserId(userId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the next onCreate gives the container the same id.
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }
}
