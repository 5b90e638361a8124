/*
 * Builds the privacy page address by appending PRIVACY_PATH directly to UrlConstants.BASE_URL,
 * with no separator added.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

import com.dorvolin.sdk.config.UrlConstants;

/**
 * 平台服务器上的协议页面
 */
public class ProtocolUtil {

    private static final String PRIVACY_PATH = "sdk/privacy";

    /**
     * 隐私协议页面的地址
     */
    public static String getPrivacyUrl(Context context) {
        return UrlConstants.BASE_URL + PRIVACY_PATH;
    }
}
