package com.welritor.android.ui.input.template;

/**
 * What an input page asks for: the field's key (under which its result travels), its name (the
 * page's title), a description shown under the input, and whether it must be filled.
 */
public interface IPageTemplate {

    String getKey();

    CharSequence getName();

    CharSequence getDescription();

    boolean isMandatory();
}
