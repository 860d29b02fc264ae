// Stand-in for com.evrovan.bluetooth.output.unit.Function.SendOpenRead (the Evrovan barcode scanner
// SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Function;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class SendOpenRead extends SendAdapter {
    public SendOpenRead(Context context) {
        super(context);
    }
}
