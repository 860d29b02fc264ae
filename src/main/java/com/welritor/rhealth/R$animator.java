/*
 * Names three animator resource identifiers, consecutive from 2130837504, in a class that cannot
 * be instantiated.
 */
package com.welritor.rhealth;

public final class R$animator {

    private R$animator() {
    }

    public static final int indicator_animator = 2130837504;
    public static final int indicator_animator_reverse = 2130837505;
    public static final int scale_with_alpha = 2130837506;
}
