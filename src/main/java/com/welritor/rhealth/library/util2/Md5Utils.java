/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or null if MD5 is unavailable.
 */
package com.welritor.rhealth.library.util2;

import com.welritor.android.log.FileLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5Hex(String encodeString) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            FileLog.e(Md5Utils.class.toString(), e);
            return null;
        }
        // getBytes uses the platform default charset, and a null input throws
        // NullPointerException.
        md5.update(encodeString.getBytes());

        byte bDigest[] = md5.digest();
        return toHexString(bDigest);
    }

    /**
     * Writes two hex digits per byte, high nibble first. The masks make negative bytes work: 0xAB
     * (-85) gives "a" then "b". A 16-byte MD5 digest yields 32 characters.
     */
    private static final String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte c : b) {
            sb.append(Integer.toHexString((c >> 4) & 0x0f));
            sb.append(Integer.toHexString((c) & 0x0f));
        }
        return sb.toString();
    }
}
