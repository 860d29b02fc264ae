/*
 * A free-text step of type 0 whose ISMULTI flag, false by default, chooses a multi-line editor.
 * Its value is restored from "VALUE", falling back to "".
 */
package com.welritor.rhealth.library.ui.base;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;

public class TextStep extends StepItem<String> {

    public final boolean multiLine;

    public TextStep(JsonNode jsonNode) {
        super(jsonNode);
        this.multiLine = jsonNode.get("ISMULTI").asBoolean(false);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public CharSequence getDisplayText() {
        return value;
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        setValue(bundle.getString("VALUE", ""));
    }
}
