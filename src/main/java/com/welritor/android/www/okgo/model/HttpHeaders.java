/*
 * Holds request headers by name in insertion order; putting a name again replaces its value but
 * keeps its place.
 */
package com.welritor.android.www.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request headers.
 */
public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String name, String value) {
        headersMap.put(name, value);
    }
}
