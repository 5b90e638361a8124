/*
 * Result of a platform request: the parsed response on success, or the server's state code and a
 * message on failure.
 */
package com.dorvolin.sdk.callback;

import com.dorvolin.sdk.net.model.BaseResponse;

public interface RequestCallback {

    void onSuccess(BaseResponse response);

    /**
     * @param code 服务器回复的 state（离线 -404，HTTP 异常 -1010，登录过期 -1018）
     */
    void onFailure(int code, String msg);
}
