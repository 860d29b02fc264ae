/*
 * Sets up the application on creation by starting the cloud image manager with the application
 * context and turning off network and file logging, and holds a process-wide debug flag that
 * defaults to off.
 */
package com.welritor.rhealth.library;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.images.CloudImagesManager;

public abstract class LibApplication extends ApplicationLoader {

    public static boolean getDebug() {
        return debug;
    }

    /**
     * Volatile, so a value set on one thread is seen by getDebug on any other thread.
     */
    public static volatile boolean debug = false;

    public LibApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CloudImagesManager.init(applicationContext);
        //关闭网络和文件调试信息
        ConnectManager.setEnableLog(false);
        FileLog.setEnableLog(false);
    }

}
