/*
 * Writes to the Android log only in debug builds; each message passes through String.valueOf, so a
 * null message is logged as the text null.
 */
package com.bridelix.utils;

import android.util.Log;

import com.bridelix.BuildConfig;

public class LogUtils {
    private static final String TAG = "mtour_log";

    public static void info(String tag, String msg){
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg){
        if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg){
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }
}
