package com.welritor.android.ui.cells;

import android.content.Context;

import com.welritor.rhealth.ui.cell.IconViewTextCell;

/**
 * The app's IconViewTextCell (icon, text, optional divider; setText(icon, text, divider)) under
 * the framework's name.
 */
public class IconTextCell extends IconViewTextCell {

    public IconTextCell(Context context) {
        super(context);
    }
}
