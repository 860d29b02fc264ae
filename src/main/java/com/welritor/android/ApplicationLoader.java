package com.welritor.android;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the maker's framework: keeps the application context where every part
 * of the app can reach it.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        // Set before the subclasses' onCreate runs, which reads it.
        applicationContext = getApplicationContext();
        super.onCreate();
    }
}
