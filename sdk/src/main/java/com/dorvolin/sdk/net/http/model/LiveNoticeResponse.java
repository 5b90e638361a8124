/*
 * Reads a preview notice (title, subtitle, start time) from the reply's data. getState is
 * overridden to return data's own state instead of the outer request state.
 */
package com.dorvolin.sdk.net.http.model;

import com.dorvolin.sdk.net.model.BaseResponse;

import org.json.JSONObject;

/**
 * 直播预告。getState() 是预告状态（data 里的 state：1 有预告，0 没有），不是外层的请求状态
 */
public class LiveNoticeResponse extends BaseResponse {

    private int noticeState;
    private String title;
    private String subTitle;
    private String startPlayTime;

    public LiveNoticeResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        noticeState = json.optInt("state");
        title = json.optString("title");
        subTitle = json.optString("sub_title");
        startPlayTime = json.optString("start_play_time");
    }

    @Override
    public int getState() {
        return noticeState;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getStartPlayTime() {
        return startPlayTime;
    }
}
