/*
 * Reads values from the game package configuration through ConfigUtils and turns the channel id
 * into an int.
 */
package com.dorvolin.template.utils;

import android.content.Context;

import com.dorvolin.sdk.util.ConfigUtils;

/**
 * 游戏包的配置（assets/sswl_config.properties）
 */
public class PackageUtils {

    /**
     * 配置 channelId；没有或不是数字时为 0
     */
    public static int getChannelId(Context context) {
        try {
            // A null value also lands in the catch, because parseInt rejects null with
            // NumberFormatException.
            return Integer.parseInt(ConfigUtils.getChannelId(context));
        } catch (NumberFormatException e) {
            Logger.e("渠道id配置错误：" + e.getMessage());
            return 0;
        }
    }

    public static String getConfigValue(Context context, String key) {
        return ConfigUtils.getSettingValue(context, key);
    }
}
