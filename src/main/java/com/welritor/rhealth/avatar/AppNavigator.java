/*
 * Starts the main or guide screen from any Context; the guide screen opens in a fresh task with
 * earlier activities cleared.
 */
package com.welritor.rhealth.avatar;

import android.content.Context;
import android.content.Intent;

import com.welritor.rhealth.ui.activity.GuideActivity;
import com.welritor.rhealth.ui.activity.MainActivity;

public class AppNavigator {
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("IsLead", true);
        context.startActivity(intent);
    }

    public static void startGuideActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK, so both flags are set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
