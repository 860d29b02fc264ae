// Stand-in for com.evrovan.bluetooth.output.unit.SendAdapter (the Evrovan barcode scanner SDK, not
// served): the type of the settings and commands that the SendContent lists hold. Nothing in the
// app sends them, so the units carry only what their callers use: the context they are built with.
package com.evrovan.bluetooth.output.unit;

import android.content.Context;

public abstract class SendAdapter {
    protected final Context context;

    protected SendAdapter(Context context) {
        this.context = context;
    }
}
