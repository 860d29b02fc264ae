package com.welritor.android.ui.Components;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text; the drawable's bounds give its size, verticalAlignment is one of
 * ImageSpan's ALIGN_ values.
 */
public class XImageSpan extends ImageSpan {

    public XImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
