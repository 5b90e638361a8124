/*
 * Game-side counterpart of ChannelCallback. Here login hands over a LoginResult, and payment
 * success carries no data.
 */
package com.dorvolin.template.callback;

import com.dorvolin.template.bean.LoginResult;

/**
 * 游戏实现的回调
 */
public interface ISSWLCallback {

    void onInitSuccess();

    void onInitFail(String error);

    void onLoginSuccess(LoginResult result);

    void onLoginFail(String error);

    void onLogout(boolean autoShowLogin);

    void onPaySuccess();

    void onPayFail(String error);

    /**
     * 渠道的退出页确认退出
     */
    void onChannelExit();

    void onGameExit();
}
