// Stand-in for Bugly's LayoutFitListener (not served by any registry): before a dialog button is
// drawn, shrinks its text in steps until it fits the button on one line, then stops listening.
package com.tencent.bugly.beta.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

final class LayoutFitListener implements ViewTreeObserver.OnPreDrawListener {

    /** Smallest text size it shrinks to, in the given unit. */
    private static final float MIN_SIZE = 8f;

    private final int unit;
    private final TextView view;
    private final int step;

    /**
     * @param unit  TypedValue unit of the step (2: sp)
     * @param style the dialog's style; buttons are fitted alike in every style
     * @param step  how much smaller the text gets per try, in that unit
     */
    LayoutFitListener(int unit, int style, TextView view, int step) {
        this.unit = unit;
        this.view = view;
        this.step = step;
    }

    @Override
    public boolean onPreDraw() {
        int room = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        CharSequence text = view.getText();
        if (room <= 0 || TextUtils.isEmpty(text)) {
            // Not laid out yet: try again before the next draw.
            return true;
        }
        float px = view.getTextSize();
        float stepPx = TypedValue.applyDimension(unit, step, view.getResources().getDisplayMetrics());
        float minPx = TypedValue.applyDimension(unit, MIN_SIZE, view.getResources().getDisplayMetrics());
        boolean changed = false;
        while (view.getPaint().measureText(text.toString()) > room && px - stepPx >= minPx) {
            px -= stepPx;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            changed = true;
        }
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // A changed size needs a new layout before drawing.
        return !changed;
    }
}
