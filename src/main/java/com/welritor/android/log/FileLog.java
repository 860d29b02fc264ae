/*
 * Each e overload logs to logcat under one tag, then write appends an entry to logs/errors.log in
 * the app's files folder: a line with the time in milliseconds and the message, then any stack
 * trace. write is synchronized, so entries from several threads don't interleave. It does nothing
 * while disabled or before ApplicationLoader has set the context.
 */
package com.welritor.android.log;

import android.util.Log;

import com.welritor.android.ApplicationLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Error log: always to logcat, and, while enabled, appended to files/logs/errors.log.
 */
public class FileLog {

    private static final String TAG = "rhealth";

    private static volatile boolean enableLog = true;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void e(String message) {
        Log.e(TAG, message);
        write(message, null);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "error", e);
        write(null, e);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
        write(message, e);
    }

    private static synchronized void write(String message, Throwable e) {
        if (!enableLog || ApplicationLoader.applicationContext == null) {
            return;
        }
        File dir = new File(ApplicationLoader.applicationContext.getFilesDir(), "logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // The true flag appends, so the file grows across runs.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "errors.log"), true))) {
            out.println(System.currentTimeMillis() + " " + (message == null ? "" : message));
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (IOException ignored) {
            // nothing left to log to
        }
    }
}
