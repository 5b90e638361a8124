/*
 * Classifies the device by screen shape and reads a few device values, including system properties
 * through reflection.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DeviceInfo {

    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_PAD = 4;
    public static final int DEVICE_FULL_SCREEN = 5;

    /**
     * 按屏幕判断设备：最短边不小于 600dp 为平板（4）；长宽比不小于 2 的全面屏、或接近方形的折叠屏为 5；其余为普通手机（1）
     */
    public static int getDeviceType(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        // Guards the divisions below against zero-size metrics.
        if (shortSide <= 0) {
            return DEVICE_PHONE;
        }
        // Example: a 1200 px short side at density 2 is 600dp, so the device counts as a tablet.
        if (shortSide / dm.density >= 600) {
            return DEVICE_PAD;
        }
        float ratio = (float) longSide / shortSide;
        // Example: 2400x1080 gives 2.22, so 5; 1920x1080 gives 1.78, so a phone; 1800x1600 gives
        // 1.125, so 5 again.
        if (ratio >= 2.0f || ratio < 1.4f) {
            return DEVICE_FULL_SCREEN;
        }
        return DEVICE_PHONE;
    }

    /**
     * 风控用的账号：登录后的用户 id，未登录时为空串
     */
    public static String getAccount(Context context) {
        return PrefsUtils.getUserId(context);
    }

    /**
     * 系统属性（android.os.SystemProperties）；读不到时返回空串
     */
    public static String getSystemProperty(String key) {
        try {
            // Uses reflection because SystemProperties is hidden from apps. Any failure, including
            // a missing class or method, returns the empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }
}
