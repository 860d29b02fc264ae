package com.welritor.android.www.erp;

import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.android.www.x.XProtocol;

/**
 * A request to the ERP facade, which can renew an expired sign-in.
 */
public interface ERPProtocol extends XProtocol {

    /**
     * Starts renewing the sign-in and tells the delegate how it ended.
     *
     * @return true if a renewal was started (the request is then re-sent by the delegate)
     */
    boolean retryAuth(RetryAuthTokenDelegate delegate);
}
