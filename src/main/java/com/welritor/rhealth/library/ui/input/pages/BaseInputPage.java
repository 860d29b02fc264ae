/*
 * Shared base for the input pages. It shows both back and next buttons and takes the header from
 * the template name. Both back paths call onLeavePage before returnPage: a plain back press
 * returns a null template and bundle, while onGoBack, which subclasses call from onNextPressed,
 * returns the template and a result bundle.
 */
package com.welritor.rhealth.library.ui.input.pages;

import android.content.Context;
import android.os.Bundle;

import com.welritor.android.ui.input.pages.InputPage;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.rhealth.library.ui.input.page.InputPage2;

public abstract class BaseInputPage<T extends InputPage2> extends InputPage<T> {

    public BaseInputPage(Context context, PageDelegate delegate) {
        super(context, delegate);
        setBackgroundColor(0xfff0f0f0);
    }

    @Override
    public boolean needBackButton() {
        return true;
    }

    @Override
    public boolean needNextButton() {
        return true;
    }

    @Override
    public String getHeaderName() {
        // Falls back to an empty header while no template is set.
        return pageTemplate == null ? "" : pageTemplate.getName().toString();
    }

    @Override
    public void onBackPressed() {
        onLeavePage();
        returnPage(true, null, null, true);
    }

    protected abstract void onLeavePage();

    @Override
    protected void onGoBack(Bundle bundle) {
        onLeavePage();
        returnPage(true, pageTemplate, bundle, true);
    }

    @Override
    public void saveStateParams(Bundle bundle) {

    }

    @Override
    public void restoreStateParams(Bundle bundle) {

    }

    /**
     * Needs pageTemplate to be set; the template key tells the receiver which field the value
     * belongs to.
     */
    protected Bundle createResultBundle(String resultValue) {
        Bundle bundle = new Bundle();
        bundle.putString("RESULT_KEY", pageTemplate.getKey());
        bundle.putString("RESULT_VALUE", resultValue);
        return bundle;
    }
}
