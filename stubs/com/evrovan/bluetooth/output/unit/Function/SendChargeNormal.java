// Stand-in for com.evrovan.bluetooth.output.unit.Function.SendChargeNormal (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Function;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class SendChargeNormal extends SendAdapter {
    public SendChargeNormal(Context context) {
        super(context);
    }
}
