/*
 * Single hook that receives the server's reply as raw JSON text.
 */
package com.dorvolin.sdk.net.http;

public interface ResponseCallback {

    /**
     * 服务器的回复（JSON 文本）
     */
    void onResponse(String json);
}
