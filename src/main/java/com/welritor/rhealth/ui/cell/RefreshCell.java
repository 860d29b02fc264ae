/*
 * A loading frame with the refresh_border background and one 32dp spinner centred at the top. The
 * 8dp margins make it 8 + 32 + 8 = 48dp tall at wrap-content height.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class RefreshCell extends FrameLayout {

    private ProgressBar progressBar;

    public RefreshCell(Context context) {
        super(context);
        init(context);
    }

    public RefreshCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.refresh_border);
        progressBar = new ProgressBar(context);
        // Uses the platform's default progress bar style attribute.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        addView(progressBar, LayoutHelper.createFrame(32, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 8, 8, 8, 8));
    }
}
