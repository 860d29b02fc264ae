package com.welritor.android.ui.input.pages;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.input.template.IPageTemplate;

/**
 * A page that fills in one field, described by its template, and hands the result to its
 * delegate.
 */
public abstract class InputPage<T extends IPageTemplate> extends SlideView {

    protected final PageDelegate delegate;
    protected T pageTemplate;

    public InputPage(Context context, PageDelegate delegate) {
        super(context);
        this.delegate = delegate;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Shows the page for the given template; the template must be of the page's type T.
     */
    @SuppressWarnings("unchecked")
    public void setParams(IPageTemplate pageTemplate, int index, Bundle bundle) {
        this.pageTemplate = (T) pageTemplate;
    }

    public void setParams(IPageTemplate pageTemplate, Bundle bundle) {
        setParams(pageTemplate, 0, bundle);
    }

    /**
     * Leaves the page with its result.
     */
    protected void onGoBack(Bundle bundle) {
        returnPage(true, pageTemplate, bundle, true);
    }

    protected void returnPage(boolean animated, T template, Bundle bundle, boolean back) {
        delegate.onReturnPage(animated, template, bundle, back);
    }
}
