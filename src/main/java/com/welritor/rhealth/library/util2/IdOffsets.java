/*
 * Adds a fixed constant to an id; int addition wraps on overflow.
 */
package com.welritor.rhealth.library.util2;

public class IdOffsets {
    public static int offsetPrimary(int orignal) {
        return orignal + 1426063360;
    }

    public static int offsetSecondary(int orignal) {
        return orignal + 1996488704;
    }
}
