/*
 * Decides whether one-key login can be offered by asking the telephony service for the SIM state
 * of the application obtained through CurrentActivity.
 */
package com.dorvolin.sdk.util;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;

/**
 * 运行环境的检查
 */
public class EnvironmentUtil {

    /**
     * 一键登录的环境：SIM 卡就绪，运营商可据此认证本机号码
     */
    public static boolean isOneKeySupported() {
        Application application = CurrentActivity.getApplication();
        // Before the application is known no system service can be queried, so the answer is
        // false.
        if (application == null) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
