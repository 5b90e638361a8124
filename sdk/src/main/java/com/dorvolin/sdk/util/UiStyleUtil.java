/*
 * Reads the sswlNewStyle setting through ConfigUtils. "TRUE" also enables the new style, while
 * null or any other value, such as "yes", means the old one.
 */
package com.dorvolin.sdk.util;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;

/**
 * 用户中心的界面样式
 */
public class UiStyleUtil {

    /**
     * 新样式（较窄的面板）由游戏配置 sswlNewStyle 打开："1" 或 "true"
     */
    public static boolean isNewStyle() {
        String value = ConfigUtils.getSettingValue(CurrentActivity.getApplication(), "sswlNewStyle");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
