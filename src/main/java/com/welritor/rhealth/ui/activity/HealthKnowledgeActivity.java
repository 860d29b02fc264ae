/*
 * Shows health knowledge as a web page in a WebView under an action bar, with a thin horizontal
 * progress bar between them. The page variant follows the large_layout resource flag, and long
 * presses on the page are consumed. ProgressChromeClient hides the bar when a load completes and
 * shows it again while a later load runs.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.xszk.R;

public class HealthKnowledgeActivity extends BaseActionBarActivity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(contentLayout, actionBar);

        contentLayout.addView(actionBar);

        contentLayout.setBackgroundColor(0xfff0f0f0);

        actionBar.setTitle("健康知识");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        // Horizontal style with a custom progress drawable, sized to full width and 3 tall.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        contentLayout.addView(progressBar, LayoutHelper.createLinear(-1, 3));

        WebView webView = new WebView(this);
        contentLayout.addView(webView, -1, -1);
        webView.setWebChromeClient(new ProgressChromeClient());
        // The query value is 1 when the large_layout resource is true and 0 otherwise, so the
        // server can serve a large-screen variant.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_layout);
        String url = "http://docs.health.example/doc/v1/user?p=" + (isLargeScreen ? 1 : 0);
        webView.loadUrl(url);
        // Returning true consumes the long click, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if it was hidden and sets
            // the value, so a new page load after completion brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
