/*
 * Builds a GET whose URL keeps its own query and gets each param appended, encoded, in insertion
 * order: a URL ending in ?a=1 with param b=2 gives ?a=1&b=2. An unparseable URL makes HttpUrl.get
 * throw IllegalArgumentException.
 */
package com.welritor.android.www.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET; the params go into the query.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            target.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.url(target.build()).get().build();
    }
}
