/*
 * A spinner step item with type id 1 that shows its raw string value and restores it from a
 * bundle's "VALUE" entry, falling back to "0".
 */
package com.welritor.rhealth.library.ui.base;

import android.os.Bundle;

public class SpinnerStep extends StepItem<String> {
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public CharSequence getDisplayText() {
        return value;
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        setValue(bundle.getString("VALUE", "0"));
    }

    protected SpinnerStep() {
        super(null);
    }
}
