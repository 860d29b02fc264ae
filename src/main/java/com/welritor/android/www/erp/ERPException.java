package com.welritor.android.www.erp;

/**
 * A refusal by the ERP facade: its code and message. Code 401 means the sign-in expired.
 */
public class ERPException extends Exception {

    public final int code;

    public ERPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public boolean isAuthTimeoutError() {
        return code == 401;
    }
}
