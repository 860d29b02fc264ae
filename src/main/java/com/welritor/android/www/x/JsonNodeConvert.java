/*
 * Converts a response into a Jackson tree, reading the whole body as a string. A non-2xx status
 * instead throws XException, with a message such as HTTP 404 Not Found. toJson is shared with
 * NormalJsonCallback, so both paths read answers the same way.
 */
package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.www.okgo.convert.Converter;

import okhttp3.Response;

/**
 * Reads a 2xx answer as JSON; any other status is an XException.
 */
public class JsonNodeConvert implements Converter<JsonNode> {

    @Override
    public JsonNode convertResponse(Response response) throws Exception {
        return toJson(response);
    }

    static JsonNode toJson(Response response) throws Exception {
        if (!response.isSuccessful()) {
            throw new XException(response.code(), response.message());
        }
        return JacksonMapper.getInstance().readTree(response.body().string());
    }
}
