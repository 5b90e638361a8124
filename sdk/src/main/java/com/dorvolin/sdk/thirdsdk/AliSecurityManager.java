/*
 * Starts the TigerTally security SDK when the config flag is on, and records the result in a
 * static flag that gates signing. Callers set appKey before init. After that, getWToken signs a
 * time string, and it returns an empty string whenever init failed or never ran.
 */
package com.dorvolin.sdk.thirdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.TigerTally.TigerTallyAPI;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.DeviceInfo;
import com.dorvolin.sdk.util.LogUtil;

/**
 * 描述：阿里云安全防护的初始化
 */
public class AliSecurityManager {

    public static String appKey;
    /**
     * 阿里云安全防护SDK是否初始化成功
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        // Catching Throwable rather than Exception means an Error, such as a class the app lacks,
        // also ends in a warning and leaves initialized false.
        try {
            if (!ConfigUtils.isAliSecurityEnabled(context)) {
                return;
            }
            TigerTallyAPI.setAccount(DeviceInfo.getAccount(context));
            int code = TigerTallyAPI.init(context.getApplicationContext(), appKey, TigerTallyAPI.CollectType.DEFAULT);
            if (code == 0) {
                initialized = true;
            } else {
                initialized = false;
            }
            LogUtil.i("AliSDK", "阿里云防护SDK初始化" + (code == 0 ? "成功" : "失败"));
        } catch (Throwable e) {
            LogUtil.logWarn("没有集成防护SDK");
            initialized = false;
        }
    }

    /**
     * Returns "" when not initialized, when signing throws (a null time included), or when the
     * signature contains "init". For example, "init_err" yields "" while "abc" is returned
     * unchanged.
     */
    public static String getWToken(String time) {
        String wToken = "";
        if (initialized) {
            String wTokenT;
            try {
                wTokenT = TigerTallyAPI.vmpSign(1, time.getBytes("UTF-8"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                wTokenT = "";
            }
            if (TextUtils.isEmpty(wTokenT) || !wTokenT.contains("init")) {
                wToken = wTokenT;
            }
            LogUtil.i("AliSDK", "wToken:" + wToken);
        }
        return wToken;
    }

}
