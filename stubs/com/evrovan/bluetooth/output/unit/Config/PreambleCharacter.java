// Stand-in for com.evrovan.bluetooth.output.unit.Config.PreambleCharacter (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class PreambleCharacter extends SendAdapter {
    public PreambleCharacter(Context context) {
        super(context);
    }
}
