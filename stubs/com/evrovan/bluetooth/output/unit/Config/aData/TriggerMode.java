// Stand-in for com.evrovan.bluetooth.output.unit.Config.aData.TriggerMode (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config.aData;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class TriggerMode extends SendAdapter {
    public TriggerMode(Context context) {
        super(context);
    }
}
