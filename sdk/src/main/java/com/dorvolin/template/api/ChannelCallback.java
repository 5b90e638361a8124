/*
 * Results a channel reports back, one method per outcome. The instance passed to IChannelSdk.init
 * receives the init, login, logout, exit and payment results.
 */
package com.dorvolin.template.api;

import com.dorvolin.template.bean.PayResult;

/**
 * 渠道SDK回调给 SdkApiImpl 的结果
 */
public interface ChannelCallback {

    void onInitSuccess();

    void onInitFail(String error);

    void onLoginSuccess(LoginData loginData);

    void onLoginFail(String error);

    void onLogout(boolean autoShowLogin);

    void onChannelExit();

    void onGameExit();

    /**
     * @param result null 表示无需再确认
     */
    void onPaySuccess(PayResult result);

    void onPayFail(String error);
}
