/*
 * Drives a record-by-record download from a PM10 device. The handshake sends set-time. Each reply
 * is parsed by the pack manager, and the first byte of its result chooses the next request. The
 * byte-code flow is data info, record count, then case info and wave data per record. Downloaded
 * data is only logged; the listener receives status messages alone.
 */
package com.welritor.ble.pm10;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.contec.jar.pm10.DeviceCommand;
import com.contec.jar.pm10.DeviceData;
import com.contec.jar.pm10.DevicePackManager;
import com.welritor.android.AndroidUtilities;
import com.welritor.ble.core.DeviceProtocolHandler;

import java.io.IOException;
import java.io.OutputStream;

public class Pm10Device extends DeviceProtocolHandler {

    private final DevicePackManager packManager;
    private Pm10Listener listener;
    /**
     * count is the record total reported by the device. index is the 1-based record being fetched;
     * it starts at 1 and is not reset in this class, so a later download on the same instance
     * continues from the last index.
     */
    private int count;
    private int index = 1;

    public Pm10Device(Context context, BluetoothDevice device, Pm10Listener listener) {
        super(context, device);
        this.listener = listener;
        packManager = new DevicePackManager();
    }

    @Override
    protected void reportMessage(int state, final String message) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }

    @Override
    protected void writeHandshake(OutputStream outStream) throws IOException {
        outStream.write(DeviceCommand.SET_TIME());
    }

    @Override
    protected void handleResponse(byte[] received, int length, int command, OutputStream outStream) throws IOException {
        // Only the first byte of the returned array is used to choose the branch.
        byte type = packManager.arrangeMessage(received, length)[0];

        switch (type) {
            case (byte) 0xC0://删除数据成功
                Log.e("ContecPM10", "删除成功");
                break;
            case (byte) 0xFF://波形数据
                DeviceData D_DeviceData = packManager.mDeviceData;
                Log.e("ContecPM10", "波形数据" + index + ":" + D_DeviceData.toString());
                // Trace with count 3: 0xE0 requests info 1, 0xE1 requests data 1, and 0xFF moves
                // to info 2 and so on. The 0xFF that arrives at index 3 stops, because 3 < 3 is
                // false.
                if (index < count) {
                    index++;
                    outStream.write(DeviceCommand.GET_DATA_INFO(2, index));
                }
                break;
            case (byte) 0xE0://数据条数
                count = packManager.mCount;
                // A count of zero or less writes nothing, so the exchange simply ends.
                if (count > 0) {
                    outStream.write(DeviceCommand.GET_DATA_INFO(2, index));
                }
                break;
            case (byte) 0xE1://病例信息
                D_DeviceData = packManager.mDeviceData;
                Log.e("ContecPM10", "病例信息" + index + ":" + D_DeviceData.toString());
                // Fetches the record whose case info just arrived, keeping the info and data
                // requests for the same index paired.
                if (index <= count) {
                    outStream.write(DeviceCommand.GET_DATA(index));
                }
                break;

            case (byte) 0xF2://请求数据信息
                outStream.write(DeviceCommand.GET_DATA_INFO(0, 0));
                break;
            // Any other code, including failure replies, is only logged and nothing is written
            // back.
            default:
                Log.e("ContecPM10", "操作失败");
                break;
        }
    }


    public interface Pm10Listener extends ProtocolCallback {

    }
}
