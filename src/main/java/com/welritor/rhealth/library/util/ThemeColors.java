/*
 * Reads theme colours from the application's resources once, on first use of the class, and
 * exposes the primary and primary-text colours as static ints;
 * ApplicationLoader.applicationContext must be set before then.
 */
package com.welritor.rhealth.library.util;

import com.welritor.android.ApplicationLoader;
import com.welritor.rhealth.library.ColorResources;

public class ThemeColors {
    public static int primaryColor;
    public static final int textPrimaryColor;

    static {
        ApplicationLoader.applicationContext.getResources().getColor(ColorResources.md_red_500);
        primaryColor = ApplicationLoader.applicationContext.getResources().getColor(ColorResources.theme_primary);
        ApplicationLoader.applicationContext.getResources().getColor(ColorResources.theme_accent);
        textPrimaryColor = ApplicationLoader.applicationContext.getResources().getColor(ColorResources.text_primary);
    }
}
