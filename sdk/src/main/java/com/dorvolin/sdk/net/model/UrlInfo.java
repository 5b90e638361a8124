/*
 * Holds the url read from the "url" key of a response JSON; a missing key gives an empty string.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

public class UrlInfo extends BaseResponse {

    private String url;

    public UrlInfo(String data) {
        super(data);
    }

    @Override
    protected void fromJson(JSONObject json) {
        url = json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
