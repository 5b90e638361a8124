/*
 * Holds the login result parsed from the reply's data: session token, login code, account identity
 * and real-name fields. Every value comes from optString or optInt, so missing keys read as an
 * empty string or 0. setVerified is the only mutator, and it changes the three real-name fields
 * together.
 */
package com.dorvolin.sdk.net.model;

import org.json.JSONObject;

/**
 * 登录结果：会话 token、登录码、账号信息与实名（防沉迷）信息
 */
public class AccountInfo extends BaseResponse {

    private String token;
    private String code;
    private String userId;
    private String userName;
    private String password;
    private String gameUrl;
    private String loginType;
    private int underage;
    private int age;
    private int isVerified;
    private int remindState;
    private int bindPhoneState;
    private int limitTotalPlayTime;

    public AccountInfo(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        token = json.optString("token");
        code = json.optString("code");
        userId = json.optString("user_id");
        userName = json.optString("user_name");
        password = json.optString("password");
        gameUrl = json.optString("game_url");
        loginType = json.optString("login_type");
        // The flag-like fields are ints read with optInt, not booleans, and an absent key means 0.
        underage = json.optInt("underage");
        age = json.optInt("age");
        isVerified = json.optInt("is_verified");
        remindState = json.optInt("remind_state");
        bindPhoneState = json.optInt("bind_phone_state");
        limitTotalPlayTime = json.optInt("limit_total_play_time");
    }

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getUnderage() {
        return underage;
    }

    public int getAge() {
        return age;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public int getRemindState() {
        return remindState;
    }

    public int getBindPhoneState() {
        return bindPhoneState;
    }

    public int getLimitTotalPlayTime() {
        return limitTotalPlayTime;
    }

    /**
     * 实名认证通过：年龄取服务器的认证结果
     */
    public void setVerified(int age) {
        this.age = age;
        // underage is derived here, not taken from the server: age 17 gives 1, age 18 gives 0, and
        // age 0 also gives 1.
        this.underage = age < 18 ? 1 : 0;
        // Set to 1 whatever age is passed.
        this.isVerified = 1;
    }
}
