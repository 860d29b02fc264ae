// Stand-in for com.evrovan.bluetooth.output.unit.Function.SendDefaultSetting (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Function;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class SendDefaultSetting extends SendAdapter {
    public SendDefaultSetting(Context context) {
        super(context);
    }
}
