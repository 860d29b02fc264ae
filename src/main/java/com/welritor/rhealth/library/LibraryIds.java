package com.welritor.rhealth.library;

/**
 * View ids of the library's layouts, by name. The values are the library R's, which aapt
 * generates from src/main/res.
 */
public final class LibraryIds {

    private LibraryIds() {
    }

    public static final int intro_icon = R.id.intro_icon;
    public static final int intro_view_pager = R.id.intro_view_pager;
    public static final int logoImageView = R.id.logoImageView;
    public static final int progress = R.id.progress;
    public static final int next = R.id.next;
}
