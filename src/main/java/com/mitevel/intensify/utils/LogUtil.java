/*
 * Lazily creates one shared logger and ignores the Context passed in. Its add writes to the
 * Android log and, when a throwable is given, appends its stack trace on a new line.
 */
package com.mitevel.intensify.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    private static LogUtil instance;

    public static synchronized LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void add(int priority, String tag, String message, Throwable throwable) {
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
