package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.www.okgo.callback.AbsCallback;

import okhttp3.Response;

/**
 * A callback that gets the answer as JSON.
 */
public abstract class NormalJsonCallback extends AbsCallback<JsonNode> {

    @Override
    public JsonNode convertResponse(Response response) throws Exception {
        return JsonNodeConvert.toJson(response);
    }
}
