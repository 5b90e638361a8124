/*
 * Sends GET and POST requests over HttpURLConnection and returns the reply body as a string.
 * request hands the config to requestWithRetry, which picks a retry loop by method. Each attempt
 * calls getRequest or postRequest, which set 15 s timeouts and an optional wToken header before
 * readResponse and readStream fetch the body. The result is the body on status 200, a
 * "**responseCode**=N" marker on any other status, and "" when an attempt throws; only "" causes
 * another attempt. All members are static and hold no shared mutable state.
 */
package com.dorvolin.sdk.net.http;

import android.text.TextUtils;

import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.AliSecurityManager;
import com.dorvolin.sdk.util.IoUtil;
import com.dorvolin.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用HttpURLConnection 进行网络请求
 */

public class HttpClient {


    /**
     * Connect and read timeouts are each 15 000 ms, applied to every connection that getRequest
     * and postRequest open.
     */
    private static final int CONNECT_TIMEOUT = 1000 * 15;

    private static final int READ_TIMEOUT = 1000 * 15;

    /**
     * Number of attempts that request makes. When every attempt comes back empty, the waits
     * between them add up to 3 + 12 + 27 = 42 s.
     */
    private static final int MAX_RETRY = 3;

    private static final int RETRY_FACTOR = 10;

    /**
     * 发送网络请求
     *
     * @param request 发送的网络请求
     */
    public static String request(RequestConfig request) {
        return HttpClient.requestWithRetry(request, MAX_RETRY);
    }

    /**
     * A method other than "POST" or "GET", matched case-sensitively, skips the network and returns
     * "", which RequestTask treats as a failure.
     */
    public static String requestWithRetry(RequestConfig request, int max) {
        String method = request.getMethod();
        String response = "";
        if ("POST".equals(method)) {
            response = HttpClient.postWithRetry(request, max);
        } else if ("GET".equals(method)) {
            response = HttpClient.getWithRetry(request, max);
        }
        return response;
    }


    /**
     * 发送post请求
     *
     * @param request 网络请求
     */
    private static String postWithRetry(RequestConfig request, int max) {
        String response = "";
        try {
            // Only an empty result counts as failure, since a non-200 status comes back as a
            // non-empty marker and ends the loop at once. With max 0 the loop is skipped and "" is
            // returned. An interrupt ends the retries and returns the last result.
            for (int i = 0; i < max; i++) {
                response = HttpClient.postRequest(request);
                if (TextUtils.isEmpty(response)) {
                    // 失败后等待 3s, 12s, 27s...
                    Thread.sleep((i + 1) * 3 * (i + 1) * 1000);
                } else {
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 发送get请求
     */
    private static String getWithRetry(RequestConfig request, int max) {
        // Starts as null, so with max 0 this returns null, where postWithRetry returns "".
        String response = null;
        try {
            // 与 postWithRetry 相同：只重试空结果，失败后等待 3s, 12s, 27s...
            for (int i = 0; i < max; i++) {
                response = HttpClient.getRequest(request);
                if (!TextUtils.isEmpty(response)) {
                    break;
                }
                Thread.sleep((i + 1) * 3 * (i + 1) * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 参数（同 post 的请求体）拼在地址后作为查询串
     */
    private static String getRequest(RequestConfig request) {
        String params = request.getParams();
        String url = request.getUrl() + (request.getUrl().contains("?") ? "&" : "?") + params;
        // The log joins the raw params with "&" even when "?" was used, so the logged text can
        // differ from the URL actually sent.
        LogUtil.logRequest("NetworkRequest----------> requestUrl : " + request.getUrl() + "&" + request.getRawParams());
        String response = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            // The token is derived from the same params string that goes into the query, and the
            // header is added only when the token is non-empty.
            String wToken = AliSecurityManager.getWToken(params);
            if (!TextUtils.isEmpty(wToken)) {
                connection.setRequestProperty("wToken", wToken);
            }
            connection.setUseCaches(false);
            // readResponse triggers the connect. Any exception leaves response as "", which the
            // retry loop treats as a failure.
            response = readResponse(connection);
            LogUtil.logResponse(connection.getURL().toString() + " response : " + decodeUnicode(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private static String postRequest(RequestConfig request) {
        String url = request.getUrl();
        String params = request.getParams();
        LogUtil.logRequest("NetworkRequest----------> requestUrl : " + url + "&" + request.getRawParams());
        String response = "";
        URL requestUrl;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        DataOutputStream output = null;

        try {
            requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT);// 设置连接超时时间
            connection.setReadTimeout(READ_TIMEOUT);// 设置读取超时时间
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //安全验证token
            String wToken = AliSecurityManager.getWToken(params);
            if (!TextUtils.isEmpty(wToken)) {
                connection.setRequestProperty("wToken", wToken);
            }

            connection.setUseCaches(false);// 设置是否使用缓存

            // All headers must be set before this call, since opening the output stream starts the
            // request and later setRequestProperty calls would throw.
            outputStream = connection.getOutputStream();
            output = new DataOutputStream(outputStream);

            // The body is the params string encoded as UTF-8, matching the form-urlencoded content
            // type.
            output.write(params.getBytes("UTF-8"));
            output.flush();
            response = readResponse(connection);
            LogUtil.logResponse(connection.getURL().toString() + " response : " + decodeUnicode(response));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not writing or reading failed, releasing both streams and the
            // connection.
            IoUtil.closeStream(outputStream);
            IoUtil.closeStream(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }


    /**
     * 连接网络并获取数据
     *
     * @param connection 网络连接
     */
    private static String readResponse(HttpURLConnection connection) {
        String response = "";
        try {
            final int responseCode = connection.getResponseCode();
            // Only status 200 counts as success. Any other status becomes the marker
            // "**responseCode**=" plus the code, so 404 gives "**responseCode**=404", which
            // RequestTask parses back into a JSON error. An exception gives "".
            if (responseCode == 200) {
                response = HttpClient.readStream(connection);
            } else {
                LogUtil.e("请求异常：responseCode = " + responseCode + ", msg = " + HttpClient.readStream(connection));
                response = "**responseCode**=" + responseCode;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 获取网络连接返回的数据
     *
     * @param connection 网络连接
     */
    public static String readStream(HttpURLConnection connection) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // 错误状态的回复体在 error stream 中
            inputStream = connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            // Reads 1024-byte chunks until read returns -1, then decodes the whole buffer at once
            // as UTF-8, so a multibyte character split across two chunks stays intact.
            while ((len = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, len);
            }
            return new String(outputStream.toByteArray(), "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(inputStream);
            IoUtil.closeStream(outputStream);
        }
        // Reached only when reading threw, so the caller gets "".
        return "";
    }


    public static String decodeUnicode(final String dataStr) {
        String dStr = dataStr;

        // Matches a literal backslash, "u" and four hex digits. Group 1 is the whole escape and
        // group 2 the digits.
        Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher m = p.matcher(dStr);
        while (m.find()) {
            char ch = (char) Integer.parseInt(m.group(2), 16);
            dStr = dStr.replace(m.group(1), ch + "");
        }
        return dStr;
    }
}
