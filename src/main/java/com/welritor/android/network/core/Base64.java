package com.welritor.android.network.core;

/**
 * Standard Base64 (with padding, no line breaks).
 */
public class Base64 {

    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
