// Stand-in for MaterialEditText (com.rengwuxian, not served by any registry): the maker's own copy
// in com.welritor.android.ui.Components.materialedittext already draws the underline, counter and
// floating label; this adds the one member the library's callers use beyond it.
package com.rengwuxian.materialedittext;

import android.content.Context;

public class MaterialEditText extends com.welritor.android.ui.Components.materialedittext.MaterialEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public void setHideUnderline(boolean hide) {
        hideUnderline = hide;
        invalidate();
    }
}
