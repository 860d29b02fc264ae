/*
 * Defines the base every device protocol handler extends. It keeps the Bluetooth device it was
 * built for, and subclasses supply the handshake bytes, message reporting and response handling.
 */
package com.welritor.ble.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceProtocolHandler {
    private final BluetoothDevice device;

    public DeviceProtocolHandler(Context context, BluetoothDevice device) {
        this.device=device;
    }

    public BluetoothDevice getDevice(){
        return device;
    }

    protected abstract void reportMessage(int status, String message);

    protected abstract void writeHandshake(OutputStream outputStream) throws IOException;

    protected abstract void handleResponse(byte[] bytes, int pacLen, int count, OutputStream outputStream) throws IOException;

    /**
     * Because this is synchronized, two threads never run handleResponse on the same handler at
     * once. lenOffset reaches subclasses as their count argument.
     */
    final synchronized void dispatchData(byte[] mRxBuffer, int pacLen, int lenOffset, OutputStream mOutputStream) throws IOException {
        this.handleResponse(mRxBuffer, pacLen, lenOffset, mOutputStream);
    }
    public interface ProtocolCallback {
        void onBusyChanged(boolean b);

        void onMessage(String message);
    }
}
