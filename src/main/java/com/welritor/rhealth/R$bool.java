/*
 * Lists boolean resource identifiers as static int constants, numbered one apart from 2131034112
 * in alphabetical order, inside a class that cannot be instantiated.
 */
package com.welritor.rhealth;

public final class R$bool {

    private R$bool() {
    }

    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_action_bar_embed_tabs_pre_jb = 2131034113;
    public static final int abc_action_bar_expanded_action_views_exclusive = 2131034114;
    public static final int abc_allow_stacked_button_bar = 2131034115;
    public static final int abc_config_actionMenuItemAllCaps = 2131034116;
    public static final int abc_config_allowActionMenuItemTextWithIcon = 2131034117;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131034118;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034119;
    /**
     * isTablet and large_layout hold only identifiers, 2131034120 and 2131034121; the boolean
     * itself has to be looked up in the app's resources using these numbers.
     */
    public static final int isTablet = 2131034120;
    public static final int large_layout = 2131034121;
}
