// Stand-in for com.evrovan.bluetooth.output.unit.Config.PostambleCharacter (the Evrovan barcode
// scanner SDK, not served): only the constructor that SendContent builds it with.
package com.evrovan.bluetooth.output.unit.Config;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

public class PostambleCharacter extends SendAdapter {
    public PostambleCharacter(Context context) {
        super(context);
    }
}
