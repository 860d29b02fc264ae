package com.welritor.android.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments of a facade call.
 */
public class FacadeArgs {

    public static class MapBuilder {

        private final Map<String, Object> args = new HashMap<>();

        /** A mutable map the caller fills with the call's params. */
        public Map<String, Object> build() {
            return args;
        }
    }
}
