/*
 * Base contract for an input page: a title, an extra of any type, an enabled flag, and validate,
 * which returns a Boolean paired with a String.
 */
package com.welritor.rhealth.library.ui.input.page;

import android.util.Pair;

import com.welritor.android.ui.input.template.IPageTemplate;

public interface InputPage2 extends IPageTemplate {
    CharSequence getTitle();

    <E> E getExtra();

    Pair<Boolean, String> validate(String data);

    boolean isEnabled();
}
