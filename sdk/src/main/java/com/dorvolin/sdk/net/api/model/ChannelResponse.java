/*
 * Keeps channel_info from the reply's data as one unparsed string; optString turns an absent field
 * into an empty string.
 */
package com.dorvolin.sdk.net.api.model;

import com.dorvolin.sdk.net.model.BaseResponse;

import org.json.JSONObject;

/**
 * 渠道信息（附加渠道用），原样保存
 */
public class ChannelResponse extends BaseResponse {

    private String channelInfo;

    public ChannelResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        channelInfo = json.optString("channel_info");
    }

    public String getChannelInfo() {
        return channelInfo;
    }
}
