/*
 * Declares a bare Activity subclass that adds no behavior of its own.
 */
package com.welritor.rhealth.device.drarebex.ui.activity;

import android.app.Activity;

public class DeviceControlFatActivity extends Activity {
}
