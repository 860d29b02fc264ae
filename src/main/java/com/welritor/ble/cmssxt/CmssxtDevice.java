/*
 * Downloads glucose readings from a meter over an open Bluetooth stream. The handshake sends the
 * read-ID command. Each later chunk is parsed by the pack manager, and the code it returns picks
 * the next command to write back: ask for the records, or run a time-sync step. Parsed readings
 * become MeasureRecord objects stored under "GLU". Results, failures and status text go to the
 * listener on the UI thread.
 */
package com.welritor.ble.cmssxt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import cn.com.contec.jar.cmssxt.CmssxtDataJar;
import cn.com.contec.jar.cmssxt.DeviceCommand;
import cn.com.contec.jar.cmssxt.DevicePackManager;

import com.welritor.android.AndroidUtilities;
import com.welritor.ble.core.DeviceProtocolHandler;
import com.welritor.ble.model.MeasureRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CmssxtDevice extends DeviceProtocolHandler {

    /**
     * Kept for the whole connection, so state inside it, such as the parsed reading list read
     * below, carries over between handleResponse calls.
     */
    private final DevicePackManager packManager;
    /**
     * May be null; every UI-thread callback checks it before use.
     */
    private CmssxtListener listener;

    public CmssxtDevice(Context context, BluetoothDevice device, CmssxtListener listener) {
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
        // Only opens the exchange; every later command is written from handleResponse in reply to
        // what the device sends.
        outStream.write(DeviceCommand.command_ReadID());
    }

    @Override
    protected void handleResponse(byte[] received, int length, int command, OutputStream outStream) throws IOException {
        // The returned code selects the branch. A code with no case here writes nothing and
        // notifies nobody.
        int type = packManager.arrangeMessage(received, length);
        // Stays empty unless a failure branch sets it, and only non-empty text triggers
        // notifyError after the switch.
        String err = "";

        switch (type) {
            case 3://血糖仪存储数据条目数
                // The device has reported how many records it stores, so the records themselves
                // are requested next.
                outStream.write(DeviceCommand.command_requestData());
                break;
            case 1://血糖仪数据
                // This reads the manager's own list field, so the clear below empties the same
                // list that is iterated here.
                ArrayList<CmssxtDataJar> D_DeviceDatas = packManager.m_DeviceDatas;
                List<MeasureRecord> result = new ArrayList<>();
                for (int i = 0; i < D_DeviceDatas.size(); i++) {
                    CmssxtDataJar DeviceData = D_DeviceDatas.get(i);
                    double xt = DeviceData.m_data;
                    String saveDate = DeviceData.m_saveDate;

                    MeasureRecord patientRecord = new MeasureRecord();
                    patientRecord.setDeviceCode("BG011187");
                    // The double is stored as text by concatenation, for example 5.6 becomes
                    // "5.6".
                    patientRecord.putValue("GLU", xt + "");
                    patientRecord.setSaveDate(saveDate);
                    result.add(patientRecord);
                    Log.e("ContecCMSSXT", "血糖数据" + i + ":" + DeviceData.toString());
                }
                // Emptied after conversion so the next batch does not repeat these readings;
                // result already holds its own MeasureRecord objects.
                packManager.m_DeviceDatas.clear();
                notifyResult(result);
                break;

            case 4://校正时间-失败
                err = "校正时间失败";
                Log.e("ContecCMSSXT", err);
                break;

            case 2: //接收数据-失败
                err = "接收数据失败";
                Log.e("ContecCMSSXT", err);
                break;

            case 7: //无数据
                err = "无数据";
                Log.e("ContecCMSSXT", err);
                break;

            case 9://开始校正时间
                // Time-sync step: the matching command is written back and the exchange continues
                // on the next reply.
                outStream.write(DeviceCommand.command_VerifyTimeSS());
                break;
            case 8:
                outStream.write(DeviceCommand.command_VerifyTime());
                break;
        }
        // Failure branches end here by clearing busy and showing the text; success paths report
        // through notifyResult instead.
        if (!err.isEmpty()) {
            notifyError(err);
        }
    }

    /**
     * Busy is cleared before the message is shown, so the listener sees the exchange as finished
     * when the text arrives.
     */
    private void notifyError(final String message) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusyChanged(false);
                    listener.onMessage(message);
                }
            }
        });
    }

    private void notifyResult(final Object result) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusyChanged(false);
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * onResult receives the List<MeasureRecord> built in handleResponse, typed as Object.
     */
    public interface CmssxtListener extends ProtocolCallback {
        public void onResult(Object result);

    }
}
