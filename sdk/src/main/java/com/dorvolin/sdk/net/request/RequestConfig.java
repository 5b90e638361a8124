/*
 * Describes one request and builds its form-encoded body. Parameters are copied into a TreeMap, so
 * keys go out in sorted order, and later changes to the caller's map are not seen. The static
 * token is shared by every instance and is read each time getParams runs.
 */
package com.dorvolin.sdk.net.request;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一个网络请求：地址、方法（"POST" / "GET"）和表单参数
 */
public class RequestConfig {

    /**
     * 登录后服务器给的会话 token，之后每个请求都带上
     */
    public static String token = "";

    private final String url;
    private final String method;
    private final Map<String, String> params;

    public RequestConfig(String url, Map<String, String> params) {
        this(url, "POST", params);
    }

    public RequestConfig(String url, String method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        // TreeMap rejects null keys, so a caller map containing a null key throws here.
        this.params = params == null ? new TreeMap<String, String>() : new TreeMap<>(params);
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 发送的内容：调用方的参数，再加上会话 token（调用方没给时）
     */
    public String getParams() {
        Map<String, String> sent = new TreeMap<>(params);
        // A token the caller supplies takes precedence over the shared one. An empty shared token
        // adds nothing.
        if (!TextUtils.isEmpty(token) && !sent.containsKey("token")) {
            sent.put("token", token);
        }
        return encode(sent);
    }

    /**
     * 调用方给的参数，用于日志
     */
    public String getRawParams() {
        return encode(params);
    }

    /**
     * Example: {b=2, a="x y"} encodes to "a=x+y&b=2", because URLEncoder writes spaces as plus
     * signs; a null value gives "a=".
     */
    private static String encode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                sb.append(entry.getKey()).append('=').append(value);
            }
        }
        return sb.toString();
    }
}
