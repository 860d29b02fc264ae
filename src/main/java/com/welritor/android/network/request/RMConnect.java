/*
 * Builder gathers the four parts, and build passes them to the package-private constructor without
 * checking them. A protocol is required before ConnectManager.request, which reads its URL and
 * body; without a delegate the outcome is dropped. The parser defaults to a new JSONNodeParser.
 */
package com.welritor.android.network.request;

import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;

/**
 * A facade request, built step by step.
 */
public class RMConnect extends Connect {

    RMConnect(Class<?> initiator, FacadeProtocol protocol, JSONNodeParser parser, AckDelegate delegate) {
        super(initiator, protocol, parser, delegate);
    }

    public static class Builder {

        private final Class<?> initiator;
        private FacadeProtocol protocol;
        private JSONNodeParser parser = new JSONNodeParser();
        private AckDelegate delegate;

        /**
         * The initiator is fixed here; ConnectManager.destroyInitiator matches it to cancel.
         */
        public Builder(Class<?> initiator) {
            this.initiator = initiator;
        }

        public Builder withProtocol(FacadeProtocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder withParser(JSONNodeParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder withDelegate(AckDelegate delegate) {
            this.delegate = delegate;
            return this;
        }

        public RMConnect build() {
            return new RMConnect(initiator, protocol, parser, delegate);
        }
    }
}
