/*
 * Keeps one process-wide list of Listener objects and lets callers add or remove entries. A
 * duplicate register or an unknown unregister throws a checked exception instead of being ignored.
 */
package com.welritor.rhealth.listener;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    /**
     * Membership is tested with equals() through contains and remove, so two equal listeners count
     * as the same entry.
     */
    private List<Listener> listeners = new ArrayList<Listener>();

    private ListenerRegistry() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the registry is built
     * lazily and JVM class initialization runs its initializer once.
     */
    private static class InstanceHolder {
        public static ListenerRegistry INSTANCE = new ListenerRegistry();
    }

    public static ListenerRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Rejecting an equal listener keeps each listener in the list at most once.
     */
    public void register(Listener listener) throws Exception {
        if (listeners.contains(listener)) {
            throw new Exception("接受者已注册");
        } else {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not in the list throws, so callers must unregister only what
     * they registered.
     */
    public void unregister(Listener listener) throws Exception {
        if (!listeners.contains(listener)) {
            throw new Exception("未找到该注册者");
        } else {
            listeners.remove(listener);
        }
    }

}
