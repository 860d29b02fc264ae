// Stand-in for com.evrovan.bluetooth.output.unit.Config.aData.NoDecodeTimeOut (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aData;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class NoDecodeTimeOut extends SendAdapter {
    public NoDecodeTimeOut(Context context) {
        super(context);
    }
}
