// Stand-in for com.evrovan.bluetooth.output.unit.Config.aCode.Code128 (the Evrovan barcode scanner
// SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aCode;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class Code128 extends SendAdapter {
    public Code128(Context context) {
        super(context);
    }
}
