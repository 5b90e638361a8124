// Stand-in for the ByteDance AppLog SDK (not served by any registry): keeps the config it was
// started with, records each call (the GameReportHelpers record here too) and, with logging on,
// writes its log lines to the config's ILogger; contacts nothing.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {

    public static InitConfig config;
    public static boolean encryptAndCompress;
    /** Every call, in order, e.g. "onResume" or "register method=phone success=true". */
    public static final List<String> events = new ArrayList<>();

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init aid=" + initConfig.aid + " channel=" + initConfig.channel);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    /** Records an event and logs it. */
    public static void record(String event) {
        events.add(event);
        log(event);
    }

    private static void log(String msg) {
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.c(msg, null);
        }
    }
}
