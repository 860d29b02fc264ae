// Stand-in for Bugly's DismissClickListener (not served by any registry): set on a Beta activity's
// content, a click there (type 1: outside what the hosted fragment covers) dismisses that fragment,
// or closes the activity when it hosts none.
package com.tencent.bugly.beta.global;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.bugly.beta.ui.BetaFragment;

public class DismissClickListener implements View.OnClickListener {

    private final int type;
    private final FragmentActivity activity;

    /** @param view the view the listener is set on */
    public DismissClickListener(int type, FragmentActivity activity, View view) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (type != 1) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof BetaFragment) {
            ((BetaFragment) fragment).dismiss();
        } else {
            activity.finish();
        }
    }
}
