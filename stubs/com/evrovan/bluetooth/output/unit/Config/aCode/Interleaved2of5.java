// Stand-in for com.evrovan.bluetooth.output.unit.Config.aCode.Interleaved2of5 (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aCode;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class Interleaved2of5 extends SendAdapter {
    public Interleaved2of5(Context context) {
        super(context);
    }
}
