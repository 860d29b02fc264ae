package com.welritor.android.www.okgo.convert;

import okhttp3.Response;

/**
 * Turns an HTTP answer into a value; throws when the answer is not one.
 */
public interface Converter<T> {

    T convertResponse(Response response) throws Exception;
}
