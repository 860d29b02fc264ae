// Stand-in for com.evrovan.bluetooth.output.unit.Function.SendChargeFast (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Function;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class SendChargeFast extends SendAdapter {
    public SendChargeFast(Context context) {
        super(context);
    }
}
