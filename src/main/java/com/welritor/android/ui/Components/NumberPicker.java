package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * A scrolling picker of one value between a minimum and a maximum, or of an index into the
 * displayed values when they are set.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
