// Stand-in for com.evrovan.bluetooth.output.unit.Config.aCode.Codabar (the Evrovan barcode scanner
// SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aCode;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class Codabar extends SendAdapter {
    public Codabar(Context context) {
        super(context);
    }
}
