package com.welritor.rhealth.library;

/**
 * Layout resource ids of the library, by name. The values are the library R's, which aapt
 * generates from src/main/res.
 */
public final class LibraryLayouts {

    private LibraryLayouts() {
    }

    public static final int intro_view_layout = R.layout.intro_view_layout;
    public static final int intro_layout_tablet = R.layout.intro_layout_tablet;
    public static final int intro_layout = R.layout.intro_layout;
}
