/*
 * Validates decimal strings by regex: optional sign, no leading zeros, optional fraction. "-0.5"
 * passes, while "01" and ".5" fail; null fails.
 */
package com.welritor.rhealth.library.util2;

public class NumberChecks {
    public static boolean isNumber(String input) {
        return input != null && input.matches("^(\\+|-)?(0|([1-9]\\d*))(\\.\\d+)?$");
    }

    public static boolean isInteger(String input) {
        return input != null && input.matches("^((\\+|-)?(0|([1-9]\\d*)))$");
    }
}
