/*
 * Callbacks for each lifecycle stage, each given the context, the view and a data value of type T.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.view.View;

public interface UILifecycleListener<T> {

    void onCreate(Context context, View view, T data);

    void onStart(Context context, View view, T data);

    void onResume(Context context, View view, T data);

    void onPause(Context context, View view, T data);

    void onStop(Context context, View view, T data);

    void onDestroy(Context context, View view, T data);

}
