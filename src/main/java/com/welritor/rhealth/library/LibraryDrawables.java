/*
 * Gathers the library's drawable ids under one class so callers can reach them by these names.
 * Each field copies its R.drawable value when the class is first initialised, and the private
 * constructor keeps the class from being instantiated.
 */
package com.welritor.rhealth.library;

/**
 * Drawable resource ids of the library, by name. The values are the library R's, which aapt
 * generates from src/main/res.
 */
public final class LibraryDrawables {

    private LibraryDrawables() {
    }

    public static final int list_selector = R.drawable.list_selector;
    public static final int ic_arrow_drop_down_black_24dp = R.drawable.ic_arrow_drop_down_black_24dp;
    public static final int ic_date_range_black_24dp = R.drawable.ic_date_range_black_24dp;
    public static final int ic_arrow_drop_down_grey600_24dp = R.drawable.ic_arrow_drop_down_grey600_24dp;
    public static final int corner_background = R.drawable.corner_background;
    public static final int ic_more_vert_black_24dp = R.drawable.ic_more_vert_black_24dp;
    public static final int intro1 = R.drawable.intro1;
    public static final int intro2 = R.drawable.intro2;
    public static final int intro3 = R.drawable.intro3;
    public static final int toast_cell_states = R.drawable.toast_cell_states;
    public static final int btn_primary = R.drawable.btn_primary;
    public static final int ic_done = R.drawable.ic_done;
    public static final int btn_normal = R.drawable.btn_normal;
    public static final int avatar_man1 = R.drawable.avatar_man1;
    public static final int ic_chevron_right_black_24dp = R.drawable.ic_chevron_right_black_24dp;
    public static final int actionbar_border_blue = R.drawable.actionbar_border_blue;
    public static final int bottom_radius_background = R.drawable.bottom_radius_background;
    public static final int ic_check_circle_white_24dp = R.drawable.ic_check_circle_white_24dp;
    public static final int ic_help_white_24dp = R.drawable.ic_help_white_24dp;
}
