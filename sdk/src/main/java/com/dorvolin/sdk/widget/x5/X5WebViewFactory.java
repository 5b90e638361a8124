/*
 * Keeps up to two idle X5WebView instances for reuse. obtain and preload take from the front of
 * the pool and recycle appends to the back. Each move swaps the wrapper's base context between the
 * caller's context and the application context, so a pooled view holds no Activity.
 */
package com.dorvolin.sdk.widget.x5;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * X5WebView 的小池子：取出时 Context 换成 Activity，回收时换回 Application。只在主线程调用
 */
public class X5WebViewFactory {

    private static final int MAX_POOL_SIZE = 2;
    private static final LinkedList<X5WebView> sPool = new LinkedList<>();

    public static X5WebView obtain(Context context) {
        // Whether the view is pooled or new, its base is then set to the caller's context.
        X5WebView webView = sPool.isEmpty() ? create(context) : sPool.removeFirst();
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        return webView;
    }

    /**
     * 先在 Application 上加载页面，放在池子最前面，下次 obtain 时拿到的就是它
     */
    public static void preload(Context context, String url) {
        X5WebView webView = sPool.isEmpty() ? create(context) : sPool.removeFirst();
        webView.loadUrl(url);
        sPool.addFirst(webView);
    }

    /**
     * 从界面上拿下来，清掉回调，停在空白页；池子满了就销毁
     */
    public static void recycle(X5WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.setCallback(null);
        webView.setOnCloseListener(null);
        webView.stopLoading();
        webView.loadUrl("about:blank");
        ((MutableContextWrapper) webView.getContext()).setBaseContext(webView.getContext().getApplicationContext());
        // Stops the same view from being added twice, such as a preloaded view that is recycled
        // before it was obtained.
        if (sPool.contains(webView)) {
            return;
        }
        // With two views already pooled, a third recycled view is destroyed instead of kept.
        if (sPool.size() < MAX_POOL_SIZE) {
            sPool.addLast(webView);
        } else {
            webView.destroy();
        }
    }

    private static X5WebView create(Context context) {
        return new X5WebView(new MutableContextWrapper(context.getApplicationContext()));
    }
}
