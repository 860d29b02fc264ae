/*
 * Declares a bare ListActivity subclass that adds no behavior of its own.
 */
package com.welritor.rhealth.device.drarebex.ui.activity;

import android.app.ListActivity;

public class DeviceScanActivity extends ListActivity {
}
