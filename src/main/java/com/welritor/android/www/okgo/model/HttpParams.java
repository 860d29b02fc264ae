package com.welritor.android.www.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request parameters: the query of a GET, the form fields of a POST.
 */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String name, String value) {
        urlParamsMap.put(name, value);
    }
}
