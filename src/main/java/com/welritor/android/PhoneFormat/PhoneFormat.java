package com.welritor.android.PhoneFormat;

/**
 * Formats phone numbers for display under a country calling code.
 */
public class PhoneFormat {

    private static final PhoneFormat instance = new PhoneFormat();

    private volatile String callingCode = "86";

    public static PhoneFormat getInstance() {
        return instance;
    }

    public void init(String callingCode) {
        this.callingCode = callingCode;
    }

    /** Under 86 an 11-digit mobile number is grouped 3-4-4 ("138 1234 5678"); else unchanged. */
    public String format(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if ("86".equals(callingCode) && digits.length() == 11) {
            return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
        }
        return phone;
    }
}
