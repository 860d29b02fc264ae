/*
 * Base for fragments shown by BetaActivity: subclasses decide how keys are handled, the resumed
 * flag is kept under the fragment's lock, and dismissing finishes the host activity.
 */
package com.tencent.bugly.beta.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class BetaFragment extends Fragment {

    private boolean resumed = false;

    public abstract boolean handleKey(int keyCode);

    public synchronized final boolean isFragmentResumed() {
        return resumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized (this) {
            resumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (this) {
            resumed = true;
        }
    }

    /**
     * Does nothing when the fragment is not attached, since getActivity then returns null.
     */
    public synchronized void dismiss() {
        Activity activity = getActivity();

        if (activity != null) {
            activity.finish();
        }
    }

}
