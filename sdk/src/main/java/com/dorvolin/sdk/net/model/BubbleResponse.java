/*
 * Built from the requestBubble reply and copies six fields from its data. Numbers default to 0 and
 * strings to empty when a field is absent.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

/**
 * 悬浮球气泡：类型、文案、图标地址、下次查询间隔（分钟）、显示时长（秒）和打开用户中心时带上的 json
 */
public class BubbleResponse extends BaseResponse {

    private int type;
    private String tips;
    private String tipsUrl;
    private int queryInterval;
    private int duration;
    private String bubbleJson;

    public BubbleResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        type = json.optInt("type");
        tips = json.optString("tips");
        tipsUrl = json.optString("tips_url");
        // A missing interval or duration reads as 0.
        queryInterval = json.optInt("query_interval");
        duration = json.optInt("duration");
        // Kept as a string and not parsed here.
        bubbleJson = json.optString("bubble_json");
    }

    public int getType() {
        return type;
    }

    public String getTips() {
        return tips;
    }

    public String getTipsUrl() {
        return tipsUrl;
    }

    public int getQueryInterval() {
        return queryInterval;
    }

    public int getDuration() {
        return duration;
    }

    public String getBubbleJson() {
        return bubbleJson;
    }
}
