// Stand-in for com.evrovan.bluetooth.output.unit.Config.aData.NoReadOutput (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aData;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class NoReadOutput extends SendAdapter {
    public NoReadOutput(Context context) {
        super(context);
    }
}
