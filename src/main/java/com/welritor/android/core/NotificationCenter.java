/*
 * Keeps a list of observers for each int id and calls them when a notification with that id is
 * posted. A post from any thread ends on the main thread: directly when it is already there,
 * otherwise through a Handler. Delivery works on a copy of the list taken under the lock, so
 * observers may add or remove themselves while they are being called.
 */
package com.welritor.android.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Posts numbered notifications to the observers registered for them, always on the main thread.
 * Ids are plain ints; subclasses number theirs on from {@link #maxCursor}.
 */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    /** The first id that no part of the framework uses. */
    public static int maxCursor = 1;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile NotificationCenter instance;

    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        NotificationCenter local = instance;
        if (local == null) {
            synchronized (NotificationCenter.class) {
                local = instance;
                if (local == null) {
                    instance = local = new NotificationCenter();
                }
            }
        }
        return local;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                observers.put(id, list = new ArrayList<>());
            }
            // An observer added twice for one id stays in the list once and gets one call per
            // post.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    public void postNotificationName(final int id, final Object... args) {
        // On the main thread, delivery happens before this returns; from elsewhere it happens
        // later, with the same args array.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(id, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(id, args);
                }
            });
        }
    }

    private void deliver(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> targets;
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : targets) {
            // One removed by an earlier observer of the same post is skipped.
            synchronized (observers) {
                // Lists are never taken out of the array, so this lookup finds one; an observer
                // added during this pass is not in the copy and waits for the next post.
                if (!observers.get(id).contains(observer)) {
                    continue;
                }
            }
            // Called outside the lock, so a callback can add or remove observers without waiting.
            observer.didReceivedNotification(id, args);
        }
    }
}
