/*
 * Reads account_name from the reply's data; optString makes it an empty string, never null, when
 * the field is omitted.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

/**
 * 重置密码的结果：被重置的账号名
 */
public class ResetPwdResponse extends BaseResponse {

    private String accountName;

    public ResetPwdResponse(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        accountName = json.optString("account_name");
    }

    public String getAccountName() {
        return accountName;
    }
}
