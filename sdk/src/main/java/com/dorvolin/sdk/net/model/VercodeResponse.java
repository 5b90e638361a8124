/*
 * Reads user_name from the reply's data; when it is absent it reads as an empty string, never
 * null.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

/**
 * 发送验证码的结果：手机号绑定的账号名（找回密码时有）
 */
public class VercodeResponse extends BaseResponse {

    private String userName;

    public VercodeResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        userName = json.optString("user_name");
    }

    public String getUserName() {
        return userName;
    }
}
