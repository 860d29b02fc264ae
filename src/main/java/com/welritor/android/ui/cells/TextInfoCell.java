package com.welritor.android.ui.cells;

import android.content.Context;

/**
 * The app's TextInfoCell (one centred line in a 48dp row), set without a divider.
 */
public class TextInfoCell extends com.welritor.rhealth.ui.cell.TextInfoCell {

    public TextInfoCell(Context context) {
        super(context);
    }

    public void setText(String text) {
        setValue(text, false);
    }
}
