package com.welritor.android.www.x;

import okhttp3.Call;
import okhttp3.Response;

/**
 * An XCallback that calls unAuth instead of run when the sign-in expired.
 */
public abstract class XAuthCallback extends XCallback implements XAuthDelegate {

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (e instanceof XException && XException.isAuthTimeoutError(e.getMessage())) {
            unAuth();
        } else {
            run(null, e);
        }
    }
}
