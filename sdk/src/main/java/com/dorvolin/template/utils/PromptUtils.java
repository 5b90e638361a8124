/*
 * Shows a short toast message to the integrating side through ToastUtil.
 */
package com.dorvolin.template.utils;

import android.app.Activity;

import com.dorvolin.sdk.util.ToastUtil;

/**
 * 给接入方的提示
 */
public class PromptUtils {

    public static void showTip(Activity activity, String msg) {
        ToastUtil.show(activity, msg);
    }
}
