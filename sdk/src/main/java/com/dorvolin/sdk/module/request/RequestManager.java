/*
 * Sends the three background requests of the live feature: live info, the live notice and the
 * heartbeat. Each builds a one-field form and joins BASE_URL with its endpoint. It runs without a
 * loading dialog or error toast and returns the typed model through the caller's callback. No
 * state is kept apart from the singleton.
 */
package com.dorvolin.sdk.module.request;

import android.content.Context;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.http.model.LiveInfoResponse;
import com.dorvolin.sdk.net.http.model.LiveNoticeResponse;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.LiveRoomManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播的后台请求：直播信息轮询、直播预告、心跳（不显示 loading，不弹错误提示）
 */
public class RequestManager {

    private static volatile RequestManager instance;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void requestLiveInfo(Context context, String liveId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        // The caller picks the live id, unlike requestLiveNotice, which reads the shared one.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.LIVE_INFO, params), new ModelCallback(callback, LiveInfoResponse::new))
                .setShowLoading(false).setShowErrorToast(false).execute();
    }

    public void requestLiveNotice(Context context, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id comes from the static LiveRoomManager.liveId, not from a parameter, so that field
        // must be set before this call. String.valueOf turns whatever it holds into text.
        params.put("live_id", String.valueOf(LiveRoomManager.liveId));
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.LIVE_NOTICE, params), new ModelCallback(callback, LiveNoticeResponse::new))
                .setShowLoading(false).setShowErrorToast(false).execute();
    }

    public void sendLiveHeartbeat(Context context, String liveRoomId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sent under live_room_id, a separate key from the live_id the other two requests use.
        params.put("live_room_id", liveRoomId);
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.LIVE_HEARTBEAT, params), new ModelCallback(callback, BaseResponse::new))
                .setShowLoading(false).setShowErrorToast(false).execute();
    }
}
