package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welritor.android.AndroidUtilities;

/**
 * The widgets' single-line text, with a drawable before the text.
 */
public class SimpleTextView extends com.welritor.android.ui.Components.SimpleTextView {

    public SimpleTextView(Context context) {
        super(context);
    }

    /**
     * A null drawable removes it.
     */
    public void setLeftDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        setCompoundDrawablePadding(drawable == null ? 0 : AndroidUtilities.dp(4));
    }
}
