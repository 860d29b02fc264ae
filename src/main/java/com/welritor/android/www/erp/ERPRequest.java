package com.welritor.android.www.erp;

import com.welritor.android.www.okgo.request.PostRequest;

/**
 * The POST of an ERPProtocol.
 */
public class ERPRequest extends PostRequest {

    public ERPRequest(String url) {
        super(url);
    }
}
