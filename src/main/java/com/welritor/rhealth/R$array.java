/*
 * Exposes seven array resource identifiers as static int constants, consecutive from 2130903040;
 * the private constructor leaves the class usable only as a namespace.
 */
package com.welritor.rhealth;

public final class R$array {

    private R$array() {
    }

    public static final int heightUnits = 2130903040;
    public static final int heightUnitsText = 2130903041;
    public static final int need_permissions = 2130903042;
    public static final int need_permissions_desc = 2130903043;
    public static final int user_relation_ship = 2130903044;
    public static final int weightUnits = 2130903045;
    public static final int weightUnitsText = 2130903046;
}
