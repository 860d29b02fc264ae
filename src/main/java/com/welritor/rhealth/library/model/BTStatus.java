/*
 * Holds one Bluetooth connection state as one of the three status constants, plus the text and
 * color int to display for it. Every on* method goes through change, which sets all three fields
 * together, and the no-argument forms supply the default Chinese label and color. The is* checks
 * compare only status, so custom text or color never affect them.
 */
package com.welritor.rhealth.library.model;

public class BTStatus {

    // 状态 0未连接， 1正在连接， 2已连接
    public int status;

    public String statusText;

    public int statusColor;

    public BTStatus() {
        // Only status is set here, so statusText stays null and statusColor stays 0 until an on*
        // method runs.
        status = NO_CONNECT;
    }

    private void change(int status, String statusText, int statusColor) {
        this.status = status;
        this.statusText = statusText;
        this.statusColor = statusColor;
    }

    /**
     * 是否已经连接
     */
    public boolean isConnected() {
        return status == CONNECTED;
    }

    /**
     * 是否正在连接
     */
    public boolean isConnecting() {
        return status == CONNECTING;
    }

    /**
     * 是否未连接
     */
    public boolean isNoConnect() {
        return status == NO_CONNECT;
    }

    /**
     * 已连接
     */
    public void onConnected() {
        onConnected("已连接", 0xFF1E88E5);
    }

    /**
     * 已连接
     */
    public void onConnected(String statusText, int statusColor) {
        change(CONNECTED, statusText, statusColor);
    }

    /**
     * 正在连接
     */
    public void onConnecting() {
        onConnecting("正在连接...", 0xFFBDBDBD);
    }

    /**
     * 正在连接
     */
    public void onConnecting(String statusText, int statusColor) {
        change(CONNECTING, statusText, statusColor);
    }

    /**
     * 未连接
     */
    public void onNoConnect() {
        onNoConnect("未连接", 0xFFbdbdbd);
    }

    /**
     * 未连接
     */
    public void onNoConnect(String statusText, int statusColor) {
        change(NO_CONNECT, statusText, statusColor);
    }

    public static final int NO_CONNECT = 0;

    public static final int CONNECTING = 1;

    public static final int CONNECTED = 2;

}
