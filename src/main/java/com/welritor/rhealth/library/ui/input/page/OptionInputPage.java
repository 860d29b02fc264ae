/*
 * Input page that also exposes its option strings, both as a list and by index.
 */
package com.welritor.rhealth.library.ui.input.page;

import java.util.List;

public interface OptionInputPage extends InputPage2 {
    List<String> getOptions();

    String getOption(int index);
}
