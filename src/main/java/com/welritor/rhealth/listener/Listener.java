/*
 * Marker interface with no methods; implementers can be registered with ListenerRegistry.
 */
package com.welritor.rhealth.listener;

public interface Listener {
}
