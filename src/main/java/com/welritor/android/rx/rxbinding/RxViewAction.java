/*
 * Emits a null item for each click on a view, and throttleFirst drops taps that come within 500 ms
 * of the last one passed on. Subscribing sets the view's click listener, replacing any earlier
 * one, and unsubscribing clears it.
 */
package com.welritor.android.rx.rxbinding;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * View clicks as an Observable.
 */
public class RxViewAction {

    /** Taps closer than this to the previous one are dropped. */
    private static final long DOUBLE_TAP_MILLIS = 500;

    public static Observable<Void> clickNoDouble(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that arrive after unsubscription but before the listener is
                        // cleared are ignored.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                // MainThreadSubscription runs onUnsubscribe on the main thread, where the view may
                // be touched.
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnClickListener(null);
                    }
                });
            }
        }).throttleFirst(DOUBLE_TAP_MILLIS, TimeUnit.MILLISECONDS);
    }
}
