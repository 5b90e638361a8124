/*
 * Sends two background requests, the floating-ball bubble and the unread count, each with loading
 * and error toasts turned off. Neither passes parameters of its own, so RequestConfig adds only
 * the shared session token, and only when one is set. Replies pass through ModelCallback, which
 * checks the outer state before any model is built.
 */
package com.dorvolin.sdk.module.usercenter;

import android.content.Context;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.callback.UnreadCountCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.BubbleResponse;
import com.dorvolin.sdk.net.request.RequestConfig;

/**
 * 用户中心的后台请求：悬浮球气泡、未读消息数（不显示 loading，不弹错误提示）
 */
public class UserCenterManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile UserCenterManager instance;

    private UserCenterManager() {
    }

    public static UserCenterManager getInstance() {
        if (instance == null) {
            synchronized (UserCenterManager.class) {
                if (instance == null) {
                    instance = new UserCenterManager();
                }
            }
        }
        return instance;
    }

    public void requestBubble(Context context, RequestCallback callback) {
        // ModelCallback runs BubbleResponse::new only when state is 1, so onSuccess receives a
        // BubbleResponse.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.BUBBLE, null), new ModelCallback(callback, BubbleResponse::new))
                .setShowLoading(false).setShowErrorToast(false).execute();
    }

    public void getUnreadCount(Context context, final UnreadCountCallback callback) {
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.UNREAD_COUNT, null), new ModelCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // getData is never null and optInt gives 0 for a missing field, so such a reply
                // reports 0 unread.
                callback.onSuccess(response.getData().optInt("total_unread_count"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        }, BaseResponse::new)).setShowLoading(false).setShowErrorToast(false).execute();
    }
}
