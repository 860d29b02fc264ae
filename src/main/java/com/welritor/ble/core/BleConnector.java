package com.welritor.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.welritor.android.log.FileLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Opens the serial (SPP) byte stream to a handler's device on a thread of its own, writes the
 * handler's handshake and hands every chunk it reads to the handler. A failed or lost connection is
 * reported through the handler's reportMessage; one closed by disconnect is not.
 */
public class BleConnector {
    /**
     * Serial Port Profile, the service the Contec meters answer on.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATUS_CONNECT_FAILED = 1;
    private static final int STATUS_CONNECTION_LOST = 2;

    private final Context context;
    private Session session;

    public BleConnector(Context context) {
        this.context = context;
    }

    /**
     * Stops a running discovery, which slows a serial connection down or makes it fail.
     */
    public void prepare() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public synchronized void connect(DeviceProtocolHandler handler) {
        disconnect();
        session = new Session(handler);
        session.start();
    }

    public synchronized void disconnect() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    private static class Session extends Thread {
        private final DeviceProtocolHandler handler;
        private volatile boolean cancelled;
        private volatile BluetoothSocket socket;

        Session(DeviceProtocolHandler handler) {
            super("BleConnector");
            this.handler = handler;
        }

        void cancel() {
            cancelled = true;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                FileLog.e(e);
            }
            interrupt();
        }

        @Override
        public void run() {
            int status = STATUS_CONNECT_FAILED;
            try {
                socket = handler.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                status = STATUS_CONNECTION_LOST;
                handler.writeHandshake(out);
                byte[] buffer = new byte[1024];
                int count;
                while (!cancelled && (count = in.read(buffer)) > 0) {
                    handler.dispatchData(buffer, count, 0, out);
                }
                if (!cancelled) {
                    handler.reportMessage(status, "连接已断开");
                }
            } catch (IOException | SecurityException e) {
                if (!cancelled) {
                    handler.reportMessage(status, status == STATUS_CONNECT_FAILED ? "连接失败: " + e.getMessage() : "连接已断开: " + e.getMessage());
                }
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    FileLog.e(e);
                }
            }
        }
    }
}
