/*
 * A WebView that exposes a WebBridge to page JavaScript and forwards page and chrome events to one
 * optional WebViewCallback. The constructor wires the bridge and both clients once, so a pooled
 * instance keeps them across reuse, and only the callback and the close listener change from one
 * use to the next. File choosing starts from whichever Activity currently backs the
 * MutableContextWrapper. The host has to pass its activity results to onActivityResult so the page
 * gets its answer.
 */
package com.dorvolin.sdk.widget.x5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvolin.sdk.callback.WebViewCallback;
import com.dorvolin.sdk.web.WebBridge;

/**
 * 用户中心的 WebView。Context 是 MutableContextWrapper：显示时换成 Activity，回收后换回 Application（见 X5WebViewFactory）
 */
public class X5WebView extends WebView {

    // 页面选文件时 startActivityForResult 的请求码
    public static final int REQUEST_CODE_FILE_CHOOSER = 10086;

    private final WebBridge mWebBridge = new WebBridge();
    /**
     * Null after recycle. Each forwarding method checks it, so events that arrive then are
     * dropped.
     */
    private WebViewCallback mCallback;
    /**
     * Holds at most one pending chooser request. It is set when a chooser starts and cleared once
     * the request is answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public X5WebView(MutableContextWrapper context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // JavaScript must be enabled for the bridge added here to be callable from the page.
        addJavascriptInterface(mWebBridge, WebBridge.NAME);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mCallback != null) {
                    mCallback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mCallback != null) {
                    mCallback.onPageFinished(view, url);
                }
            }

            // 新版 onReceivedError 对主页面的错误会调到这个方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mCallback != null) {
                    mCallback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mCallback != null) {
                    mCallback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mCallback != null) {
                    mCallback.onReceivedTitle(view, title);
                }
            }

            // 页面的 <input type="file">：由当前 Activity 打开选择界面，结果经 onActivityResult 交回页面
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // While the view sits in the pool its base is the application context, which is
                // not an Activity. Returning false then leaves the request unhandled and no
                // chooser opens.
                Context base = ((MutableContextWrapper) getContext()).getBaseContext();
                if (!(base instanceof Activity)) {
                    return false;
                }
                mFilePathCallback = filePathCallback;
                ((Activity) base).startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                return true;
            }
        });
    }

    public void setCallback(WebViewCallback callback) {
        this.mCallback = callback;
    }

    public void setOnCloseListener(WebBridge.OnCloseListener listener) {
        mWebBridge.setOnCloseListener(listener);
    }

    /**
     * 把选文件的结果交给页面；取消时交 null
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with nothing pending, are ignored, so the host can
        // pass every result here.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // Only the Uri from getData is passed on. Cancellation, missing data or a missing Uri all
        // give null, which tells the page nothing was chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        mFilePathCallback.onReceiveValue(result);
        // Cleared so each callback is answered only once and a later result with the same code is
        // ignored.
        mFilePathCallback = null;
    }
}
