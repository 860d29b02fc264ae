package com.welritor.android.network.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.ResponseProtocol;

import java.io.IOException;

/**
 * Reads a facade answer: code 0 puts data into the request's protocol, any other code gives an
 * error message with the answer's msg and code.
 */
public class JSONNodeParser {

    /**
     * @return null on success, else the error message
     */
    @SuppressWarnings("unchecked")
    public Message parse(Message request, String body) throws IOException {
        JsonNode answer = JacksonMapper.getInstance().readTree(body);
        if (answer == null || !answer.isObject()) {
            throw new IOException("not a JSON object");
        }
        int code = answer.path("code").asInt(-1);
        if (code != 0) {
            return new Message(request.protocol, answer.path("msg").asText("error " + code), code);
        }
        ((ResponseProtocol<JsonNode>) request.protocol).setResponse(answer.get("data"));
        return null;
    }
}
