/*
 * Checks that clickNoDouble passes on the first of two immediate taps, passes one again after a
 * 600 ms pause, and passes nothing once unsubscribed; a counter field records each delivery.
 */
package com.welritor.android.rx.rxbinding;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;
import rx.functions.Action1;

/** A second tap in quick succession is dropped; a later one and none after unsubscribing. */
@RunWith(RobolectricTestRunner.class)
public class RxViewActionTest {

    /**
     * Counts deliveries to the subscriber; JUnit makes a fresh instance per test, so it starts at
     * zero.
     */
    private int clicks;

    @Test
    public void quickSecondTapIsDropped() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        Subscription subscription = RxViewAction.clickNoDouble(view).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                clicks++;
            }
        });
        view.performClick();
        view.performClick();
        assertEquals(1, clicks);
        // A real sleep, so the test assumes the drop window is shorter than 600 ms.
        Thread.sleep(600);
        view.performClick();
        assertEquals(2, clicks);

        subscription.unsubscribe();
        // Waiting out the window again after unsubscribing means only the unsubscribe can explain
        // the unchanged count.
        Thread.sleep(600);
        view.performClick();
        assertEquals(2, clicks);
    }
}
