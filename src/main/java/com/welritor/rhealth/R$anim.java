/*
 * Holds integer identifiers for animation resources as compile-time constants, so callers refer to
 * each animation by a named field instead of a raw number. The class is final, has a private
 * constructor and declares only static members, so it serves purely as a namespace.
 */
package com.welritor.rhealth;

public final class R$anim {

    /**
     * Private so that no instance can be created; every field is reached through the class name.
     */
    private R$anim() {
    }

    /**
     * Values rise by one per field in alphabetical order from 2130771968, which is 0x7F010000, so
     * abc_fade_out is 2130771969 and no two animations share an identifier.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int anim_progress_indeterminate = 2130771978;
    public static final int anim_snackbar_hide = 2130771979;
    public static final int anim_snackbar_show = 2130771980;
    public static final int design_bottom_sheet_slide_in = 2130771981;
    public static final int design_bottom_sheet_slide_out = 2130771982;
    public static final int design_fab_in = 2130771983;
    public static final int design_fab_out = 2130771984;
    public static final int design_snackbar_in = 2130771985;
    public static final int design_snackbar_out = 2130771986;
    public static final int dialog_main_hide_amination = 2130771987;
    public static final int dialog_main_show_amination = 2130771988;
    public static final int dialog_root_hide_amin = 2130771989;
    public static final int dialog_root_show_amin = 2130771990;
    public static final int icon_anim_fade_in = 2130771991;
    public static final int icon_anim_fade_out = 2130771992;
    public static final int no_animation = 2130771993;
    public static final int popup_in = 2130771994;
    public static final int popup_out = 2130771995;
    public static final int progress_indeterminate_animation = 2130771996;
    public static final int rotate_anim = 2130771997;
    public static final int snackbar_hide_animation = 2130771998;
    /**
     * As the last of the 32 fields, snackbar_show_animation is 2130771999, which is 31 above the
     * first.
     */
    public static final int snackbar_show_animation = 2130771999;
}
