package com.welritor.android.www.x;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Gets a JSON answer, or (node null) the failure.
 */
public interface XDelegate {

    void run(JsonNode node, Exception e);
}
