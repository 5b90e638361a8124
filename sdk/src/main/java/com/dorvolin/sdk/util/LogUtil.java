/*
 * Routes SDK logging to android.util.Log, under the default TAG or a caller-given tag. The short
 * and long names at each level are thin aliases that all end in four methods: debug, info, warn
 * and error.
 */
package com.dorvolin.sdk.util;

import android.util.Log;

/**
 * SDK 日志：每个名字一行落到 android.util.Log；debugMode 由配置 sswlLog 打开
 */
public class LogUtil {

    private static final String TAG = "SSWL";

    /**
     * Only debug-level output depends on this flag; info, warn and error always reach Log.
     */
    public static boolean debugMode = false;

    public static void d(String msg) { debug(TAG, msg); }
    public static void debug(String msg) { debug(TAG, msg); }
    /**
     * String.valueOf turns a null message into the text "null" instead of passing null to Log.
     */
    public static void debug(String tag, String msg) { if (debugMode) Log.d(tag, String.valueOf(msg)); }
    public static void i(String msg) { info(TAG, msg); }
    public static void i(String tag, String msg) { info(tag, msg); }
    public static void info(String msg) { info(TAG, msg); }
    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void w(String msg) { warn(TAG, msg); }
    public static void w(String tag, String msg) { warn(tag, msg); }
    public static void warn(String msg) { warn(TAG, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void e(String msg) { error(TAG, msg); }
    public static void e(String tag, String msg) { error(tag, msg); }
    public static void error(String msg) { error(TAG, msg); }
    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void logInfo(String msg) { info("SSWL-info", msg); }
    public static void logWarn(String msg) { warn("SSWL-warn", msg); }
    /**
     * logSdk, logRequest and logResponse go through debug, so they are silent until debugMode is
     * set.
     */
    public static void logSdk(String msg) { debug("SSWL-sdk", msg); }
    public static void logRequest(String msg) { debug("SSWL-request", msg); }
    public static void logResponse(String msg) { debug("SSWL-response", msg); }
}
