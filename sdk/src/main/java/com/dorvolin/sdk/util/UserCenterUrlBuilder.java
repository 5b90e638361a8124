/*
 * Provides one lazily created instance that builds the user center URL from UrlConstants.BASE_URL,
 * the current RequestConfig.token, the stored user id, and the game and channel ids from
 * ConfigUtils.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.net.request.RequestConfig;

/**
 * 用户中心页面地址：服务器地址 + 用户中心路径，带上会话 token、用户 id、游戏 id 和渠道 id
 */
public class UserCenterUrlBuilder {

    private static final String USER_CENTER_PATH = "user_center/page";

    private static volatile UserCenterUrlBuilder sInstance;

    private UserCenterUrlBuilder() {
    }

    public static UserCenterUrlBuilder getInstance() {
        // Double-checked locking: the volatile field and the second null check inside the lock
        // ensure that only one instance is created when threads race.
        if (sInstance == null) {
            synchronized (UserCenterUrlBuilder.class) {
                if (sInstance == null) {
                    sInstance = new UserCenterUrlBuilder();
                }
            }
        }
        return sInstance;
    }

    /**
     * 地址已带查询串，调用方可以直接接 "&key=value"
     */
    public String getUserCenterUrl(Context context) {
        // Each value is percent-encoded, so a token containing "&" or "=" cannot break into extra
        // query parameters.
        return UrlConstants.BASE_URL + USER_CENTER_PATH
                + "?token=" + Uri.encode(RequestConfig.token)
                + "&user_id=" + Uri.encode(PrefsUtils.getUserId(context))
                + "&game_id=" + Uri.encode(ConfigUtils.getSettingValue(context, "gameId"))
                + "&channel_id=" + Uri.encode(ConfigUtils.getChannelId(context));
    }
}
