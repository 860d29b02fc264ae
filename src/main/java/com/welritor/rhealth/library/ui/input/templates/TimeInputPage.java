package com.welritor.rhealth.library.ui.input.templates;

import com.welritor.rhealth.library.ui.input.page.InputPage2;

/**
 * Template of a time page; its extra is the time shown first, as "HH:mm:ss" text.
 */
public interface TimeInputPage extends InputPage2 {
}
