/*
 * A numeric step item with type id 3 that shows its raw string value and restores it from a
 * bundle's "VALUE" entry, falling back to "0".
 */
package com.welritor.rhealth.library.ui.base;

import android.os.Bundle;

public class NumberStep extends StepItem<String> {

    public boolean multiline;

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public CharSequence getDisplayText() {
        return value;
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        setValue(bundle.getString("VALUE", "0"));
    }

    protected NumberStep() {
        super(null);
    }
}
