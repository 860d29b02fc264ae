package com.welritor.android.www.erp;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.www.okgo.callback.AbsCallback;

import okhttp3.Response;

/**
 * Reads an ERP answer, {"code": 0, "data": ...} or {"code": n, "msg": ...}; an HTTP status other
 * than 2xx is an ERPException with that status.
 */
public abstract class ERPCallback extends AbsCallback<ERPResponse> {

    protected final ERPProtocol protocol;

    public ERPCallback(ERPProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public ERPResponse convertResponse(Response response) throws Exception {
        if (!response.isSuccessful()) {
            throw new ERPException(response.code(), response.message());
        }
        JsonNode answer = JacksonMapper.getInstance().readTree(response.body().string());
        ERPResponse result = new ERPResponse();
        int code = answer.path("code").asInt(0);
        if (code == 0) {
            result.data = answer.has("code") ? answer.get("data") : answer;
        } else {
            result.error = new ERPException(code, answer.path("msg").asText());
        }
        return result;
    }
}
