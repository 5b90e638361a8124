/*
 * Exposes a close method to page JavaScript and forwards it to an OnCloseListener; nothing happens
 * while no listener is set.
 */
package com.dorvolin.sdk.web;

import android.webkit.JavascriptInterface;

/**
 * 加到 WebView 上的 JavaScript 接口，页面里是 window.sdkBridge
 */
public class WebBridge {

    public static final String NAME = "sdkBridge";

    public interface OnCloseListener {
        /**
         * @param canRestore 关闭后悬浮球是否再显示
         */
        void onClose(boolean canRestore);
    }

    private OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener listener) {
        this.mOnCloseListener = listener;
    }

    /**
     * 页面关闭自己：sdkBridge.close(true)。在 JavaScript 线程上调用
     */
    @JavascriptInterface
    public void close(boolean canRestore) {
        if (mOnCloseListener != null) {
            // This runs on the WebView's JavaScript thread, not the main thread, so the listener
            // must post any UI work itself.
            mOnCloseListener.onClose(canRestore);
        }
    }
}
