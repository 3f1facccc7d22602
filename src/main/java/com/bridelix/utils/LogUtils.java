package com.bridelix.utils;

public class LogUtils {
    private static final String TAG = "mtour_log";

    public static void info(String tag, String msg){
    }

    public static void error(String tag, String msg){
    }

    public static void debug(String tag, String msg){
    }
}
