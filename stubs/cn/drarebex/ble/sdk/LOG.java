// Stand-in for the drarebex scale SDK's logger (cn.drarebex.ble.sdk, not served): writes to
// android.util.Log.
package cn.drarebex.ble.sdk;

import android.util.Log;

public class LOG {
    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
