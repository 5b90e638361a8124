/*
 * Passes on a web view's loading events to the caller: start, progress, received title, finish and
 * errors, each with the WebView and the relevant URL or value.
 */
package com.dorvolin.sdk.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * X5WebView 的页面加载回调
 */
public interface WebViewCallback {

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);
}
