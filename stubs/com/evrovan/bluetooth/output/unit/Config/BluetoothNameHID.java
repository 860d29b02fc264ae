// Stand-in for com.evrovan.bluetooth.output.unit.Config.BluetoothNameHID (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class BluetoothNameHID extends SendAdapter {
    public BluetoothNameHID(Context context) {
        super(context);
    }
}
