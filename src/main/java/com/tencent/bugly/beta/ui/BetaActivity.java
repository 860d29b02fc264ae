/*
 * Hosts a single BetaFragment taken from BetaFragmentRegistry by the integer "frag" intent extra.
 * It places the fragment in the window's content area and forwards key presses to it. The activity
 * finishes at once if nothing is registered under that id, and runs an optional callback when
 * destroyed.
 */
package com.tencent.bugly.beta.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.tencent.bugly.beta.global.DismissClickListener;

public class BetaActivity extends FragmentActivity {

    /**
     * Optional hook run after super.onDestroy; it stays null unless assigned from outside.
     */
    public Runnable onDestroyRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Failures while attaching the content-root click listener are printed and ignored, so the
        // fragment is still shown.
        try {
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setOnClickListener(new DismissClickListener(1, BetaActivity.this, rootView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();

        // A missing extra gives -1.
        int fragId = intent.getIntExtra("frag", -1);
        BetaFragment fragment = BetaFragmentRegistry.fragments.get(fragId);

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            // The entry is removed once the fragment is added, so the registry no longer holds it
            // after the hand-off.
            BetaFragmentRegistry.fragments.remove(Integer.valueOf(fragId));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Read once into a local so the null check and the call use the same reference.
        Runnable onDestroyRunnable = this.onDestroyRunnable;
        if (onDestroyRunnable != null) {
            onDestroyRunnable.run();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        boolean handle = false;
        // An exception from handleKey is swallowed and counts as unhandled, so it falls through to
        // the default key handling.
        try {
            if (fragment instanceof BetaFragment) {
                handle = ((BetaFragment) fragment).handleKey(keyCode);
            }
        } catch (Exception e) {

        }
        if (handle) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
