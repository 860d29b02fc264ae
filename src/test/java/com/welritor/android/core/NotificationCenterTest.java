/*
 * Posts notifications from a worker thread and checks that the observer receives only its own id,
 * on the main looper, and nothing once it has been removed.
 */
package com.welritor.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Notifications posted from background threads reach their observers on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final List<Object> received = new ArrayList<>();
    private Looper deliveredOn;

    private final NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
        @Override
        public void didReceivedNotification(int id, Object... args) {
            // The looper of the delivering thread, compared with the main looper after the first
            // post.
            deliveredOn = Looper.myLooper();
            received.add(args[0]);
        }
    };

    private void postFromBackground(final int id, final Object arg) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(id, arg);
            }
        });
        thread.start();
        // Joining first ensures the post has been made before idle runs what is queued on the main
        // looper, where delivery happens.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundPostReachesObserverOnMainThreadUntilRemoved() throws Exception {
        // An id above maxCursor. id + 1 has no observer, so its post must leave received
        // unchanged.
        int id = NotificationCenter.maxCursor + 100;
        NotificationCenter.getInstance().addObserver(observer, id);
        postFromBackground(id, "first");
        postFromBackground(id + 1, "other id");
        assertEquals(1, received.size());
        assertEquals("first", received.get(0));
        assertSame(Looper.getMainLooper(), deliveredOn);

        // After removal the same id must reach nothing, so the count stays at one.
        NotificationCenter.getInstance().removeObserver(observer, id);
        postFromBackground(id, "after removal");
        assertEquals(1, received.size());
    }
}
