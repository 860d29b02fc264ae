/*
 * Turns a runtime permission request into an Observable that emits one boolean and completes.
 * Below API level M, or when every permission already passes checkPermission at the moment request
 * is called, it emits true at once. Otherwise each subscription adds a new view-less
 * RequestFragment to the activity and hands it the permissions and the subscriber. The fragment
 * asks the system in onStart, folds the grant results into one value, emits it and removes itself.
 */
package com.welritor.android.rx.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import rx.Observable;
import rx.Subscriber;

/**
 * Runtime permissions as an Observable: true once every asked permission is granted.
 */
public class RxPermissions {

    /**
     * Tag under which each RequestFragment is added.
     */
    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(Activity activity) {
        return new RxPermissions(activity);
    }

    public Observable<Boolean> request(final String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || granted(permissions)) {
            return Observable.just(true);
        }
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.subscriber = subscriber;
                // commitAllowingStateLoss lets the add go ahead even after the activity has saved
                // its state; the request itself starts in the fragment's onStart.
                activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        });
    }

    private boolean granted(String... permissions) {
        for (String permission : permissions) {
            // Checked against this process's pid and uid; the first permission not granted returns
            // false, and an empty array returns true.
            if (activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A view-less fragment that asks the system and receives its answer. */
    @TargetApi(Build.VERSION_CODES.M)
    public static class RequestFragment extends Fragment {

        /**
         * Set by request before the fragment is added, and cleared in onStart once asked.
         */
        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                requestPermissions(permissions, 42);
                // Cleared so that a later onStart, such as when the activity comes back to the
                // front, does not ask again.
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            // An empty result array counts as denied; otherwise every entry must be
            // PERMISSION_GRANTED, so {GRANTED, DENIED} gives false.
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            // A missing or unsubscribed subscriber gets nothing, but the fragment still removes
            // itself.
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(all);
                subscriber.onCompleted();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
