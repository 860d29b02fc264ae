// Stand-in for com.evrovan.bluetooth.output.unit.Read.SendArithmetic (the Evrovan barcode scanner
// SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Read;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class SendArithmetic extends SendAdapter {
    public SendArithmetic(Context context) {
        super(context);
    }
}
