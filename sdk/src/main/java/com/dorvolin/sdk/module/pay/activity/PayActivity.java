/*
 * Runs one H5 payment inside a WebView and reports when the page closes. The order number is read
 * at creation and kept. On a real close it goes to the static sOnPayClosed listener, so the caller
 * can look the order up.
 */
package com.dorvolin.sdk.module.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 支付页：在 WebView 中打开服务器订单的 H5 支付页（extra h5_url），关闭时把订单号（extra order_sn）交给 sOnPayClosed
 */
public class PayActivity extends Activity {

    public interface OnPayClosedListener {
        void onClosed(String orderSn);
    }

    /**
     * 由渠道设置，支付页关闭后据此向服务器查询订单
     */
    public static OnPayClosedListener sOnPayClosed;

    private String orderSn;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored now because onDestroy needs it after the intent may no longer matter.
        orderSn = getIntent().getStringExtra("order_sn");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 支付页内的跳转留在本页
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("h5_url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        // isFinishing tells a real close from a rebuild such as a rotation, so the listener fires
        // once per close and never on recreation.
        if (isFinishing() && sOnPayClosed != null) {
            sOnPayClosed.onClosed(orderSn);
        }
    }
}
