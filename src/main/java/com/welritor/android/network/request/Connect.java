package com.welritor.android.network.request;

import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;

/**
 * A request to send: what (protocol), how to read the answer (parser), whom to tell (delegate)
 * and who started it (initiator, for cancelling).
 */
public class Connect {

    /**
     * Gets the request and, on failure, an error message (msg, code); on success the error is
     * null and the request's protocol holds the answer. Runs on the main thread.
     */
    public interface AckDelegate {
        void onResult(Message request, Message error);
    }

    final Class<?> initiator;
    final FacadeProtocol protocol;
    final JSONNodeParser parser;
    final AckDelegate delegate;

    Connect(Class<?> initiator, FacadeProtocol protocol, JSONNodeParser parser, AckDelegate delegate) {
        this.initiator = initiator;
        this.protocol = protocol;
        this.parser = parser;
        this.delegate = delegate;
    }
}
