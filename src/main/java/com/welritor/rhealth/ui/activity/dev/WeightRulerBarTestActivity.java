/*
 * Shows a single WeightRulerBar set to unit type 3 and value 300, then animates it to 100 after
 * three seconds, to check its display and smooth scrolling by eye.
 */
package com.welritor.rhealth.ui.activity.dev;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.ui.components.WeightRulerBar;

public class WeightRulerBarTestActivity extends BaseActionBarActivity {
    private WeightRulerBar weightRuler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        weightRuler = new WeightRulerBar(this);
        weightRuler.setUnitType(3);
        layout.addView(weightRuler, LayoutHelper.createLinear(-1, -2));
        weightRuler.setValue(300);
        // The Handler is created on the main thread in onCreate, so the delayed smoothToValue runs
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                weightRuler.smoothToValue(100);
            }
        }, 3000);
    }
}
