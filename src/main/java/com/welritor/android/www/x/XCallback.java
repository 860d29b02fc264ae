/*
 * Funnels both outcomes of a JSON request into run: either a parsed tree with a null exception, or
 * a null tree with the error.
 */
package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A JSON callback with one method for both outcomes.
 */
public abstract class XCallback extends NormalJsonCallback implements XDelegate {

    @Override
    public void onSuccess(JsonNode node, Call call, Response response) {
        run(node, null);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        run(null, e);
    }
}
