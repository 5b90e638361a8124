/*
 * Page that shows the URL passed in its arguments under KEY_URL in a WebView with JavaScript on.
 * Its back button first steps back through the web history and leaves the page only when there is
 * no history. The WebView is destroyed together with the page's views.
 */
package com.dorvolin.sdk.module.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 在登录页里打开网页（协议、在线客服）
 */
public class WebViewFragment extends BaseFragment {

    public static final String KEY_URL = "url";

    private WebView webView;
    private View backView;
    private String url;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_webview");
    }

    @Override
    protected void initData() {
        // Without arguments, or without the url key, url stays null and nothing is loaded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString(KEY_URL);
        }
    }

    @Override
    protected void initViews() {
        backView = findView("tv_back");
        webView = findView("web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "网页";
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // 网页能后退时先后退网页
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Goes through BaseActivity.goBack, so this page is only left when a back stack
                // entry exists.
                goBack();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has torn down the views, so the WebView cannot be used after
        // this call.
        webView.destroy();
    }
}
