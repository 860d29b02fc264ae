/*
 * A base input page laid out vertically. bind hands the parameter bundle to setParams and keeps
 * the step item as T. needFinish returns false, so back delegates to the page's own onBackPressed.
 */
package com.welritor.rhealth.library.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

public abstract class StepPageView<T extends StepItem> extends StepByStepActivity.StepView {

    protected T item;

    public StepPageView(Context context) {
        super(context);
        Bundle param = new Bundle();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void bind(Bundle param, StepItem item) {
        super.setParams(param);
        // The cast is unchecked, so a wrong item type only fails later, where a subclass casts
        // this.item.
        this.item = (T) item;
    }

    @Override
    public boolean needFinish() {
        return false;
    }
}
