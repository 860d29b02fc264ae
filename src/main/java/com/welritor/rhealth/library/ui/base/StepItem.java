/*
 * A step definition read from a JSON node's KEY, NAME, MIN and MAX fields, plus a value of type V
 * set through setValue. Subclasses supply the type id, the display text and restoring from a
 * bundle.
 */
package com.welritor.rhealth.library.ui.base;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class StepItem<V> {
    public final String key;
    public final String name;
    public final int minLength;
    public final int maxLength;
    protected V value;

    public StepItem(JsonNode jsonNode) {
        this.key = jsonNode.get("KEY").asText();
        this.name = jsonNode.get("NAME").asText();
        // asInt(0) gives 0 when the node's text can't be read as an int.
        this.minLength = jsonNode.get("MIN").asInt(0);
        this.maxLength = jsonNode.get("MAX").asInt(0);
    }

    /**
     * The shown subclasses return 0, 1 and 3, which match the page ids in createPage.
     */
    public abstract int getType();

    public void setValue(V value) {
        this.value = value;
    }

    public abstract CharSequence getDisplayText();

    public abstract void restoreFromBundle(Bundle bundle);
}
