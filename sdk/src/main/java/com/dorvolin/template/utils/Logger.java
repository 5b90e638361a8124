/*
 * Thin wrappers over LogUtil: info, debug and e log under the fixed template tag, while i lets the
 * caller choose the tag.
 */
package com.dorvolin.template.utils;

import com.dorvolin.sdk.util.LogUtil;

/**
 * 模板层日志，落到 LogUtil
 */
public class Logger {

    private static final String TAG = "SSWL-template";

    public static void info(String msg) {
        LogUtil.info(TAG, msg);
    }

    public static void debug(String msg) {
        LogUtil.debug(TAG, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.info(tag, msg);
    }

    public static void e(String msg) {
        LogUtil.error(TAG, msg);
    }
}
