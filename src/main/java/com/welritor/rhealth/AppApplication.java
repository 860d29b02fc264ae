/*
 * Sets up the application process. It clears appReady and the inherited debug flag. It then starts
 * the analytics helper with a fixed package name, version and channel, passing the launcher icon
 * and MainActivity.
 */
package com.welritor.rhealth;

import android.text.TextUtils;

import analytics.sdk.core.AnalyticsConfig;
import analytics.sdk.core.AnalyticsHelper;

import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.xszk.R;

public class AppApplication extends LibApplication {

    public static boolean appReady;

    static {
        appReady = true;
    }

    public static int flavorCode() {
        // Both arguments are fixed, differing literals, so the comparison is false and the code is
        // 0; getFlavorIndex therefore returns 0 too.
        int code = TextUtils.equals("vendor", "partner") ? 1 : 0;
        return code;
    }

    public static int getFlavorIndex() {
        switch (flavorCode()) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appReady starts true from the static block and becomes false once the system creates the
        // application.
        appReady = false;
        debug = false;
        AnalyticsConfig.Builder builder = new AnalyticsConfig.Builder(this, "YOUR_APP_ID");
        builder.setPackageName("com.welritor.rhealth.xszk");
        builder.setVersionName("1.7.3");
        builder.setChannel("vendor");
        AnalyticsConfig analyticsConfig = builder.build();
        AnalyticsHelper.init(getApplicationContext(), analyticsConfig, R.mipmap.ic_launcher, MainActivity.class);

    }
}
