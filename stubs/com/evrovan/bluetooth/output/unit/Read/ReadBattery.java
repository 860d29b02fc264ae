// Stand-in for com.evrovan.bluetooth.output.unit.Read.ReadBattery (the Evrovan barcode scanner SDK,
// not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Read;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class ReadBattery extends SendAdapter {
    public ReadBattery(Context context) {
        super(context);
    }
}
