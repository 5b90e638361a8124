/*
 * Sends analytics events to the platform. report packs the event name and a JSON copy of the data
 * map into a form request. It then runs the request with no loading dialog, no error toast and no
 * callback, so callers never learn the result.
 */
package com.dorvolin.sdk.module.report;

import android.content.Context;

import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件日志上报到平台（后台发送，不显示 loading，不弹错误提示，不关心结果）
 */
public class ReportManager {

    private static volatile ReportManager instance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param event 事件名
     * @param map   事件内容，以 JSON 发送
     */
    public void report(Context context, String event, Map<String, Object> map) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        // The whole map is sent as one JSON string under data. reportEvent's empty map sends "{}".
        params.put("data", new JSONObject(map).toString());
        // The callback given to ModelCallback is null, so no result ever reaches the caller.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.EVENT_LOG, params), new ModelCallback(null, BaseResponse::new))
                .setShowLoading(false).setShowErrorToast(false).execute();
    }

    /**
     * 只有事件名的上报
     */
    public void reportEvent(Context context, String event) {
        report(context, event, new HashMap<String, Object>());
    }
}
