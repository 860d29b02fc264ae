package com.welritor.android.ui.cells;

import android.content.Context;

import com.welritor.rhealth.ui.cell.RefreshCell;

/**
 * The app's RefreshCell (a spinning progress row) under the framework's name.
 */
public class LoadingCell extends RefreshCell {

    public LoadingCell(Context context) {
        super(context);
    }
}
