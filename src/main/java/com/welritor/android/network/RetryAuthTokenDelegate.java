package com.welritor.android.network;

/**
 * Told how a renewal of an expired sign-in ended: restore the request, or give up with a reason.
 */
public interface RetryAuthTokenDelegate {

    void authFail(String reason);

    void restoreRequest();
}
