/*
 * Page contract that adds multi-value, required, scale, count-range and step settings to
 * InputPage2, with a String-typed getExtra.
 */
package com.welritor.rhealth.library.ui.input.page;

public interface FieldInputPage extends InputPage2 {
    String getExtra();

    boolean isMulti();

    boolean isRequired();

    float getScale();

    int getMinCount();

    int getMaxCount();

    float getStep();
}
