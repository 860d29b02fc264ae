package com.welritor.android.www.x;

/**
 * An HTTP answer other than 2xx; its message is "HTTP <status> <reason>".
 */
public class XException extends Exception {

    private static final String AUTH_TIMEOUT = "HTTP 401";

    public XException(int status, String reason) {
        super("HTTP " + status + (reason == null || reason.isEmpty() ? "" : " " + reason));
    }

    /** Whether an error message says that the sign-in expired (HTTP 401). */
    public static boolean isAuthTimeoutError(String message) {
        return message != null && (message.equals(AUTH_TIMEOUT) || message.startsWith(AUTH_TIMEOUT + " "));
    }
}
