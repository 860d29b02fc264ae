/*
 * Gathers the library's colour ids under one class so callers can reach them by these names. Each
 * field copies its R.color value when the class is first initialised.
 */
package com.welritor.rhealth.library;

/**
 * Colour resource ids of the library, by name. The values are the library R's, which aapt
 * generates from src/main/res.
 */
public final class ColorResources {

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private ColorResources() {
    }

    public static final int md_blue_100 = R.color.md_blue_100;
    public static final int md_blue_600 = R.color.md_blue_600;
    public static final int md_red_500 = R.color.md_red_500;
    public static final int theme_primary = R.color.theme_primary;
    public static final int theme_accent = R.color.theme_accent;
    public static final int text_primary = R.color.text_primary;
    public static final int md_grey_600 = R.color.md_grey_600;
    public static final int theme_primary_text = R.color.theme_primary_text;
    public static final int md_grey_700 = R.color.md_grey_700;
    public static final int md_grey_300 = R.color.md_grey_300;
    public static final int md_grey_900 = R.color.md_grey_900;
    public static final int md_green_300 = R.color.md_green_300;
    public static final int divider_1 = R.color.divider_1;
}
