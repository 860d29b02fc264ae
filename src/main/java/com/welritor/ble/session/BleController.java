/*
 * Serves one SessionInfo with its own BleConnector. prepare and disconnect pass straight through
 * to the connector. connect records the device in the session's connection list, then starts a
 * Contec protocol session whose callbacks only write to FileLog.
 */
package com.welritor.ble.session;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welritor.android.log.FileLog;
import com.welritor.ble.core.BleConnector;
import com.welritor.ble.protocol.contec.ContecProtocolHandler;

import java.util.List;

/**
 * Connects a session to Contec blood pressure meters: each device connected is added to the
 * session's list, and the records it hands over are logged.
 */
public class BleController {
    private final Context context;
    private final SessionInfo session;
    private final BleConnector connector;

    public BleController(Context context, SessionInfo session) {
        this.context = context;
        this.session = session;
        this.connector = new BleConnector(context);
    }

    public void prepare() {
        connector.prepare();
    }

    /**
     * BleConnector.connect calls disconnect first, so connecting to any device ends the current
     * link. The list still keeps every device connected so far, and a device already listed is not
     * added again.
     */
    public void connect(final BluetoothDevice device) {
        if (!session.connection.contains(device)) {
            session.connection.add(device);
        }
        connector.connect(new ContecProtocolHandler(context, device, new ContecProtocolHandler.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The result is taken as a List, and only its size is logged. The records
                // themselves are not kept here.
                FileLog.e("BleController: " + device.getAddress() + " sent " + ((List) result).size() + " records");
            }

            @Override
            public void onBusyChanged(boolean busy) {
            }

            @Override
            public void onMessage(String message) {
                // The device address starts each line, so messages from several devices can be
                // told apart in the log.
                FileLog.e("BleController: " + device.getAddress() + " " + message);
            }
        }));
    }

    public void disconnect() {
        connector.disconnect();
    }
}
