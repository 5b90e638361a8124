/*
 * Reads live-stream details from the reply's data and overrides getState so it returns data's
 * state, not the outer request state. The fields have no initializers because fromJson runs inside
 * the superclass constructor, and an initializer would run afterwards.
 */
package com.dorvolin.sdk.net.http.model;

import com.dorvolin.sdk.net.model.BaseResponse;

import org.json.JSONObject;

/**
 * 直播信息。getState() 是直播状态（data 里的 state：1 直播中，0 没有直播），不是外层的请求状态
 */
public class LiveInfoResponse extends BaseResponse {

    private int liveState;
    private String liveUrl;
    private int liveKind;
    private String userId;
    private String callback;
    private String liveRoomId;
    private String extra;
    private boolean probeRequired;
    private String userAgent;

    public LiveInfoResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        // ModelCallback has already checked the outer state, so after that only this data-level
        // state is meaningful to callers.
        liveState = json.optInt("state");
        liveUrl = json.optString("live_url");
        liveKind = json.optInt("live_kind");
        userId = json.optString("user_id");
        callback = json.optString("callback");
        liveRoomId = json.optString("live_room_id");
        extra = json.optString("extra");
        // optBoolean gives false when need_probe is missing.
        probeRequired = json.optBoolean("need_probe");
        userAgent = json.optString("user_agent");
    }

    @Override
    public int getState() {
        return liveState;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public int getLiveKind() {
        return liveKind;
    }

    public String getUserId() {
        return userId;
    }

    public String getCallback() {
        return callback;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isProbeRequired() {
        return probeRequired;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
