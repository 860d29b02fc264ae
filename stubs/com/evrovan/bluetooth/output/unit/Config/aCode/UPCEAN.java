// Stand-in for com.evrovan.bluetooth.output.unit.Config.aCode.UPCEAN (the Evrovan barcode scanner
// SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aCode;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class UPCEAN extends SendAdapter {
    public UPCEAN(Context context) {
        super(context);
    }
}
