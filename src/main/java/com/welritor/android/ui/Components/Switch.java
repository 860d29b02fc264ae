package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * An on/off switch that cells show beside their title; they set its checked state themselves.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    /**
     * Measures and lays out the switch again, after its size or text changed.
     */
    public void resetLayout() {
        requestLayout();
    }
}
