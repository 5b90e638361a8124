/*
 * Holds a channel login result. The channel adapter builds it and hands it to
 * ChannelCallback.onLoginSuccess, and it has no setters.
 */
package com.dorvolin.template.api;

import java.util.TreeMap;

/**
 * 渠道登录结果：平台账号（isSqAccount）直接带登录信息，其他渠道的参数交给服务器验证
 */
public class LoginData {

    private boolean sqAccount;
    private String userName;
    /**
     * A TreeMap keeps its keys sorted, so iteration and toString list them alphabetically. The map
     * is stored and returned as the same object.
     */
    private TreeMap<String, String> params;

    public LoginData(boolean sqAccount, String userName, TreeMap<String, String> params) {
        this.sqAccount = sqAccount;
        this.userName = userName;
        this.params = params;
    }

    public boolean isSqAccount() {
        return sqAccount;
    }

    public String getUserName() {
        return userName;
    }

    public TreeMap<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "LoginData{sqAccount=" + sqAccount + ", userName=" + userName + ", params=" + params + "}";
    }
}
