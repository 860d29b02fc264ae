/*
 * Runs a blood pressure monitor's session as a small state machine. Each packet is passed with the
 * current state to arrangeMessage, and the byte it returns selects a step. 'H' packets advance the
 * state and send the next request, while '0' and '@' answer with a time correction or a new
 * handshake. 'F' turns the received blood readings into MeasureRecord objects. Results and
 * messages reach the callback on the UI thread.
 */
package com.welritor.ble.protocol.contec;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.contec.jar.contec08a.DeviceCommand;
import com.contec.jar.contec08a.DeviceData;
import com.contec.jar.contec08a.DevicePackManager;
import com.welritor.android.AndroidUtilities;
import com.welritor.ble.core.DeviceProtocolHandler;
import com.welritor.ble.model.MeasureRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContecProtocolHandler extends DeviceProtocolHandler {
    public interface ResultCallback extends ProtocolCallback {
        void onResult(Object result);
    }

    private final DevicePackManager packManager;

    /**
     * This is the session step passed to arrangeMessage. It starts at 0 and changes only in the
     * 'H' case: 0 goes to 3, 3 goes to 1 or 7, and 9 goes to 5.
     */
    private int state = 0;
    private ContecProtocolHandler.ResultCallback callback;

    public ContecProtocolHandler(Context context, BluetoothDevice device, ResultCallback callback) {
        super(context, device);
        this.callback = callback;
        this.packManager = new DevicePackManager();
    }

    /**
     * Posts to the UI thread, clearing the busy flag before handing over the result. Nothing is
     * delivered if callback is null when the task runs.
     */
    private void postResult(final Object result) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBusyChanged(false);
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * statusCode is not used; only the text reaches onMessage.
     */
    @Override
    protected void reportMessage(int statusCode, final String message) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMessage(message);
                }
            }
        });
    }

    @Override
    protected void writeHandshake(OutputStream mOutputStream) throws IOException {
        mOutputStream.write(DeviceCommand.REQUEST_HANDSHAKE());
    }

    @Override
    protected void handleResponse(byte[] buffer, int pacLen, int count, OutputStream mOutputStream) throws IOException {
        byte model = packManager.arrangeMessage(buffer, pacLen, state);
        // Read after arrangeMessage, so it holds whatever value that call left. It decides which
        // branch is taken from state 3.
        int Flag_State=packManager.Flag_User;
        switch (model) {

            case 'F':

                try {
                    // Waits 300 ms before reading the manager's blood data. An interrupt is only
                    // printed, and parsing goes on.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each entry becomes one record, and bytes at indexes 0 to 10 are read from it.
                ArrayList<byte[]> mData_blood = packManager.mDeviceData.mData_blood;
                int mNum_blood = mData_blood.size();
                DeviceData mDeviceData=new DeviceData();
                Object result = new ArrayList<MeasureRecord>();
                MeasureRecord temp;
                for (int i = 0; i < mNum_blood; i++) {
                    temp=new MeasureRecord();
                    // 解析高压
                    byte[] buffer_blood = mData_blood.get((i));

                    // Systolic pressure is two bytes, high byte first: 0x00, 0x78 gives 120. The
                    // other values are single unsigned bytes.
                    int SBP = ((buffer_blood[0] & 0xFF) << 8) | (buffer_blood[1] & 0xFF);
                    int DBP = (buffer_blood[2] & 0xFF);
                    Log.e("Bp", "high:" + SBP+ " low:" + DBP);
                    int Pulse = (buffer_blood[3] & 0xFF);
                    int MBP = (buffer_blood[4] & 0xFF);
                    Log.e("Bp", "pulse:" + Pulse+ " average:" + MBP);
                    // 解析时间
                    int year_2 = (buffer_blood[5] & 0xFF);
                    int month = (buffer_blood[6] & 0xFF);
                    int day = (buffer_blood[7] & 0xFF);
                    int hour = (buffer_blood[8] & 0xFF);
                    int minute = (buffer_blood[9] & 0xFF);
                    int second = (buffer_blood[10] & 0xFF);
                    Log.e("Time",year_2+":"+ month+":"+ day+":"+hour+":"+minute+":"+second);
                    // Fields are joined without zero-padding, so month 3 and minute 5 appear as
                    // "3" and "5".
                    String saveDate=("20" + year_2 + "-" + month + "-" + day + " " + hour + ":" + minute
                            + ":" + second);
                  temp.setDeviceCode("NIBP010095");
                    temp.putValue("SBP", SBP + "");
                   temp.putValue("DBP", DBP + "");
                    temp.putValue("PULSE", Pulse + "");
                    temp.putValue("MBP", MBP + "");
                    temp.setSaveDate(saveDate);
                     ((List)result).add(temp);
                }
                // The acknowledgement is written before the result is posted.
                if (mNum_blood == 0)
                mOutputStream.write(DeviceCommand.REPLAY_CONTEC08A());
                else
                    mOutputStream.write(DeviceCommand.REPLAY_CONTEC08A());
                // The result is posted even when no records arrived, as an empty list.
                postResult(result);
                break;
            case 'H':
                // 根据当前状态推进通讯流程
                if (state == 0) {
                    // From the initial state, the next step sends the time-correction notice and
                    // moves to state 3.
                    state = 3;
                    mOutputStream.write(DeviceCommand.correct_time_notice);
                } else if (state == 3) {
                    state = 1;
                    // A user flag of 17 moves the session to state 7 instead of 1 before blood
                    // pressure readings are requested.
                    if(Flag_State== 17){
                        state = 7;
                    }else{
                        state = 1;
                    }
                    mOutputStream.write(DeviceCommand.REQUEST_BLOOD_PRESSURE());
                } else if (state == 9) {//删除数据
                    // 更新状态
                    state = 5;
                    mOutputStream.write(DeviceCommand.DELETE_BP());
                }
                // States other than 0, 3 and 9 write nothing on an 'H' packet.
                break;

            case '0':
                mOutputStream.write(DeviceCommand.Correct_Time());
                break;
            // '@' resends the same handshake bytes that writeHandshake sends.
            case '@':
                mOutputStream.write(DeviceCommand.REQUEST_HANDSHAKE());
                break;
        }
    }
}
