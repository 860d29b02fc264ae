package com.welritor.android.helper;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class ValidlyHelper {

    /** A mainland China mobile number: 11 digits starting with 13-19. */
    private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");

    public static boolean validlyPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
