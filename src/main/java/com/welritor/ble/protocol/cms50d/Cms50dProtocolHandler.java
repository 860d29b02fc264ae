/*
 * Drives the exchange with a pulse oximeter over an output stream. The constructor creates one
 * decoder per handler, and writeHandshake sends the opening command. Each packet handed to
 * handleResponse is decoded into an integer action code. That code picks either a reply command
 * written back to the device or a logged error. Messages reach the callback on the UI thread.
 */
package com.welritor.ble.protocol.cms50d;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import b.a.a.a_2;
import b.a.a.b_2;
import b.a.a.c;
import b.a.a.d;

import com.welritor.android.AndroidUtilities;
import com.welritor.ble.core.DeviceProtocolHandler;

import java.io.IOException;
import java.io.OutputStream;

public class Cms50dProtocolHandler extends DeviceProtocolHandler {
    public interface Cms50dCallback extends ProtocolCallback {
    }

    private final d decoder;
    private Cms50dCallback callback;

    public Cms50dProtocolHandler(Context context, BluetoothDevice device, Cms50dCallback callback) {
        super(context, device);
        this.callback = callback;
        this.decoder = new d();
    }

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
        mOutputStream.write(a_2.e());
    }

    @Override
    protected void handleResponse(byte[] buffer, int pacLen, int count, OutputStream mOutputStream) throws IOException {
        // 按解码结果码回复设备或记录失败信息
        int action = decoder.b(buffer, pacLen);
        // A code outside 1 to 20 matches no case, so nothing is written or logged for that packet.
        switch (action) {

            case 1:
                mOutputStream.write(a_2.a());
                break;
            case 2:
                mOutputStream.write(a_2.j("170", "65", 0x00, 0x18, 5000, 0x01, 2));
                break;
            // Codes 3, 4, 7, 13, 18 and 19 only log under the same tag and write no reply.
            case 3:
                Log.e("ContecCMS50D(康泰血氧仪)", "校准时间失败");
                break;
            case 4:
                Log.e("ContecCMS50D(康泰血氧仪)", "血氧、脉率无新数据");
                break;
            // After walking the decoded set, this replies with a_2.c(), the same command that code
            // 11 sends.
            case 5:
                b_2 dataSet = decoder.d();
                for (int i = 0; i < dataSet.b().size(); i++) {
                    byte[] item = (byte[]) dataSet.b().get(i);
                }
                mOutputStream.write(a_2.c());
                break;
            case 6:
                mOutputStream.write(a_2.b());
                break;
            case 7:
                Log.e("ContecCMS50D(康泰血氧仪)", "请求血氧、脉率数据失败");
                break;
            case 8:
                mOutputStream.write(a_2.f());
                break;
            // Unlike the other failure codes, 9 still sends the a_2.f() reply that codes 8 and 20
            // use.
            case 9:
                Log.e("ContecCMS50D(康泰血氧仪)", "设置计步器数据失败");
                mOutputStream.write(a_2.f());
                break;
            case 10:
                mOutputStream.write(a_2.d());
                break;
            case 11:
                mOutputStream.write(a_2.c());
                break;
            // Replies with a_2.h(), as codes 15 and 17 also do.
            case 12:
                c pedometerDate = decoder.f();
                for (int i = 0; i < pedometerDate.f().size(); i++) {
                    byte[] item = (byte[]) pedometerDate.f().get(i);
                }
                mOutputStream.write(a_2.h());
                break;
            case 13:
                Log.e("ContecCMS50D(康泰血氧仪)", "计步器以天为单位的数据上传失败");
                break;
            case 14:
                mOutputStream.write(a_2.i());
                break;
            case 15:
                mOutputStream.write(a_2.h());
                break;
            // Only calls g() on the decoder's f() result. No reply is written for code 16.
            case 16:
                decoder.f().g();
                break;
            case 17:
                mOutputStream.write(a_2.h());
                break;
            case 18:
                Log.e("ContecCMS50D(康泰血氧仪)", "以分为单位没有新数据");
                break;
            case 19:
                Log.e("ContecCMS50D(康泰血氧仪)", "以分为单位数据接收失败");
                break;
            case 20:
                mOutputStream.write(a_2.f());
                break;
        }

    }
}
