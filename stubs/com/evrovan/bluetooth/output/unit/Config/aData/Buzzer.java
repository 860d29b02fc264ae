// Stand-in for com.evrovan.bluetooth.output.unit.Config.aData.Buzzer (the Evrovan barcode scanner
// SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aData;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class Buzzer extends SendAdapter {
    public Buzzer(Context context) {
        super(context);
    }
}
