/*
 * Reads the running app's own package info: its version name, and a colon-separated SHA-1
 * fingerprint of its first signing certificate. Both methods throw NameNotFoundException from the
 * package manager lookup.
 */
package com.welritor.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about the installed app.
 */
public class APKUtils {

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** SHA-1 of the first signing certificate, upper-case hex pairs joined by ':'; "" if unsigned. */
    @SuppressWarnings("deprecation")
    public static String getCertificateSHA1Fingerprint(Context context)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        // Only the first certificate counts. SHA-1 yields 20 bytes, so the text is 20 hex pairs
        // with 19 colons.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
        StringBuilder text = new StringBuilder();
        for (byte b : digest) {
            if (text.length() > 0) {
                text.append(':');
            }
            // Masking with 0xff turns the byte into an unsigned value before formatting: byte -1
            // becomes FF, byte 10 becomes 0A.
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
