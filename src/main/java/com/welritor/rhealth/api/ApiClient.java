/*
 * Builds the app's HTTP client on top of HttpApiClient, passing the server base URL, the cached
 * signature as session, an app key and the "mobile" auth type.
 */
package com.welritor.rhealth.api;

import android.content.Context;

import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.library.util.SignatureCache;

import lib.network.http.HttpApiClient;

public class ApiClient extends HttpApiClient {
    ApiClient(Context context, String baseUrl, String session, String appKey, String authType) {
        super(context, baseUrl, session, appKey, authType);
    }


    public static ApiClient create(Context context) {
        return new ApiClient(context, ServerConfig.getBaseUrl(), SignatureCache.getInstance().getSignature(), "YOUR_APP_KEY", "mobile");
    }

}
