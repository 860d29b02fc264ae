package com.welritor.android.www.x;

import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;

/**
 * What a POST request sends: where, with which headers and params.
 */
public interface XProtocol {

    String getUrl();

    HttpHeaders createHeaders();

    HttpParams createParams();
}
