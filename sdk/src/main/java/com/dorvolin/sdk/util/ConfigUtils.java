/*
 * Loads the properties file from assets once per process and answers every lookup from that cached
 * copy. getConfig is synchronized, so concurrent first calls load the file only once. A missing
 * file is logged and leaves an empty Properties cached, so every key reads empty and every switch
 * off, with no retry. A switch is on only for the value "1" or "true" in any letter case.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 游戏在 assets 里带的配置文件 sswl_config.properties：渠道、服务器地址、功能开关与第三方参数
 */
public class ConfigUtils {

    public static final String CONFIG_FILE = "sswl_config.properties";

    private static Properties sConfig;

    private static synchronized Properties getConfig(Context context) {
        if (sConfig == null) {
            Properties config = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(CONFIG_FILE);
                // Reading through a UTF-8 reader lets values hold non-Latin text; loading straight
                // from the stream would assume ISO-8859-1.
                config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogUtil.e("读取配置文件失败：" + CONFIG_FILE);
            } finally {
                IoUtil.closeStream(in);
            }
            // Cached even after a failure, so later calls never reopen the file.
            sConfig = config;
        }
        return sConfig;
    }

    /**
     * 配置项的值，去掉首尾空白；没有配置时返回空串
     */
    public static String getSettingValue(Context context, String key) {
        // Example: "  1 " reads as "1", which isOn accepts.
        return getConfig(context).getProperty(key, "").trim();
    }

    private static boolean isOn(Context context, String key) {
        String value = getSettingValue(context, key);
        // Example: "TRUE" is on, while "yes" or "2" is off.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static String getChannelId(Context context) {
        return getSettingValue(context, "channelId");
    }

    public static boolean isLogEnabled(Context context) {
        return isOn(context, "sswlLog");
    }

    public static boolean isAccountRegisterEnabled() {
        // Gets its context from CurrentActivity.getApplication() instead of a parameter; that
        // context is used only if the file has not been loaded yet.
        return isOn(CurrentActivity.getApplication(), "sswlAccountRegister");
    }

    public static boolean isAliSecurityEnabled(Context context) {
        return isOn(context, "sswlAliSecurity");
    }

    public static boolean isAliAuthEnabled(Context context) {
        return isOn(context, "sswlAliAuth");
    }

    public static boolean isWechatEnabled(Context context) {
        return isOn(context, "sswlWechat");
    }

    public static boolean isGdtEnabled(Context context) {
        return isOn(context, "sswlGdt");
    }

    public static boolean isKwaiEnabled(Context context) {
        return isOn(context, "sswlKwai");
    }

    public static boolean isTalkingDataEnabled(Context context) {
        return isOn(context, "sswlTalkingData");
    }

    public static boolean isTodayTopEnabled(Context context) {
        return isOn(context, "sswlTodayTop");
    }

    public static boolean isUcEnabled(Context context) {
        return isOn(context, "sswlUc");
    }

    public static boolean isLiveEnabled(Context context) {
        return isOn(context, "sswlLive");
    }
}
