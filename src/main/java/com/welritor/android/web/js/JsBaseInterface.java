/*
 * Base class for objects exposed to a WebView's JavaScript. Subclasses supply the bridge name
 * through onCreateJsName, which toString also returns. withWebView stores the view for later use
 * and returns this for chaining.
 */
package com.welritor.android.web.js;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public abstract class JsBaseInterface {
    protected Context context;
    protected WebView webView;

    public JsBaseInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    protected abstract String onCreateJsName();

    @JavascriptInterface
    @Override
    public String toString() {
        return onCreateJsName();
    }

    public abstract void onJavascript();

    public JsBaseInterface withWebView(WebView webView) {
        this.webView = webView;
        return this;
    }
}
