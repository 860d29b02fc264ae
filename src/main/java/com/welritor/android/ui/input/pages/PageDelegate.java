package com.welritor.android.ui.input.pages;

import android.os.Bundle;

import com.welritor.android.ui.input.template.IPageTemplate;

/**
 * Takes an input page's result and shows the page it came from.
 */
public interface PageDelegate {

    /**
     * @param template the template the page was filled for, or null when it was left without a
     *                 result
     * @param result   the page's result, or null
     * @param back     whether the move goes backwards (for its animation)
     */
    void onReturnPage(boolean animated, IPageTemplate template, Bundle result, boolean back);
}
