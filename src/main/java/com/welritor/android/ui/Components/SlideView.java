package com.welritor.android.ui.Components;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * One page of a screen that shows a single page at a time (sign-in, the guide, step-by-step
 * input). The hosting activity forwards the action bar's back and next actions, the page changes
 * and its own lifecycle to the page; every hook does nothing by default.
 */
public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
    }

    /**
     * Title the activity shows in its action bar while this page is visible.
     */
    public String getHeaderName() {
        return "";
    }

    public boolean needBackButton() {
        return false;
    }

    public boolean needNextButton() {
        return false;
    }

    public void onBackPressed() {
    }

    public void onNextPressed() {
    }

    /**
     * Called each time the page becomes the visible one.
     */
    public void onShow() {
    }

    public void onDestroyActivity() {
    }

    /**
     * Arguments handed over by the page that leads here.
     */
    public void setParams(Bundle params) {
    }

    public void saveStateParams(Bundle bundle) {
    }

    public void restoreStateParams(Bundle bundle) {
    }
}
