package com.welritor.android.network.protocol;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;

import java.util.Map;

/**
 * A facade call: POST baseUrl + facade/method with {"params": {...}, "token": ...} as JSON. The
 * answer's data is kept as the response.
 */
public class FacadeProtocol implements ResponseProtocol<JsonNode> {

    private final String baseUrl;
    private final String facade;
    private final String method;
    private final Map<String, ?> params;
    private String token;
    private volatile JsonNode response;

    public FacadeProtocol(String baseUrl, String facade, String method, Map<String, ?> params) {
        this.baseUrl = baseUrl;
        this.facade = facade;
        this.method = method;
        this.params = params;
    }

    public FacadeProtocol withToken(String signature) {
        this.token = signature;
        return this;
    }

    /** The URL as given, before ConnectManager applies the server setting. */
    public String getUrl() {
        return baseUrl + facade + "/" + method;
    }

    public String toBody() {
        ObjectNode root = JacksonMapper.getInstance().createObjectNode();
        ObjectNode values = root.putObject("params");
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // JSON put in the map travels as its text, which the server parses.
                values.set(entry.getKey(), value instanceof JsonNode
                        ? values.textNode(value.toString())
                        : JacksonMapper.getInstance().valueToTree(value));
            }
        }
        root.put("token", token);
        return root.toString();
    }

    @Override
    public JsonNode getResponse() {
        return response;
    }

    @Override
    public void setResponse(JsonNode response) {
        this.response = response;
    }
}
