/*
 * Marker interface for session listeners; it declares no methods.
 */
package com.welritor.ble.session;

public interface SessionListener {
}
