/*
 * Wraps one RequestConfig and its callback. On execute it either answers at once with a
 * network-unavailable JSON or hands a configured RequestTask to a shared thread pool. The context
 * is held weakly and may be null by the time execute runs. The setters return this for chaining
 * and must come before execute, because their values are copied into the task there.
 */
package com.dorvolin.sdk.net.http;

import android.app.Activity;
import android.content.Context;

import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.util.NetworkUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求包装类
 * 可传递单个请求
 * 每个对象负责一个请求
 */
public class HttpRequest {

    private WeakReference<Context> contextRef;
    private RequestConfig request;
    private ResponseCallback callback;
    private boolean showLoading = true;
    private boolean showErrorToast = true;

    /**
     *
     * @param context 执行请求的上下文
     * @param request 网络请求
     * @param callback 网络请求回调
     */
    public HttpRequest(Context context, RequestConfig request, ResponseCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.request = request;
        this.callback = callback;
    }


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * CPU count minus one, clamped to 2..4: 8 CPUs give 4 core threads and 2 CPUs give 2. The
     * maximum for 8 CPUs is 17.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Holds at most 128 waiting tasks. The pool grows past the core size only once this queue is
     * full, and with the default policy any further submission throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "HttpRequestAsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * 提交网络请求事件
     */
    public void execute() {
        // The offline shortcut applies only when showLoading is true. With loading off, the
        // request is sent even without a network.
        if (!NetworkUtil.isNetworkAvailable(contextRef.get()) && showLoading) {
            if (contextRef.get() instanceof Activity) {
                ToastUtil.show(contextRef.get(), ResUtil.getString(contextRef.get(), "com_dorvolin_toast_network_unavailable"));
            }
            try {
                JSONObject json = new JSONObject();
                json.put("state", -404);
                json.put("code", -1);
                json.put("msg", ResUtil.getString(contextRef.get(), "com_dorvolin_toast_network_unavailable"));
                // The callback runs synchronously on the calling thread with state -404 and code
                // -1. The toast appears only for an Activity context.
                callback.onResponse(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        RequestTask task = new RequestTask(contextRef.get(), request, callback);
        task.setShowLoading(showLoading);
        task.setShowErrorToast(showErrorToast);
        task.executeOnExecutor(sExecutor);
    }

    /**
     * 设置网络请求是否显示ProcessDialog
     */
    public HttpRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * 设置当网络请求错误的时候是否自动弹出Toast
     *
     * @param showErrorToast true 弹出，false 不弹出
     */
    public HttpRequest setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
        return this;
    }
}
