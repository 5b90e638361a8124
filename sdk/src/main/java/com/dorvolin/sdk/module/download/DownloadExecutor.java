/*
 * Starts one package download. It checks connectivity, reports onStart on the main thread, then
 * runs a new DownloadAsyncTask on a thread pool that all executors share; cancel stops that task
 * while it runs.
 */
package com.dorvolin.sdk.module.download;

import android.os.AsyncTask;
import android.os.Looper;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.download.model.DownloadRequest;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.NetworkUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor {

    private static final String TAG = "min77_DownloadExecutor";
    /**
     * Three fixed threads with an unbounded queue, so at most three downloads run at once and
     * later ones wait in order.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>());
    private DownloadAsyncTask task;

    private DownloadManager.DownloadListener listener;

    private DownloadRequest request;

    static {
        LogUtil.i(TAG, "DownloadExecutor 初始化");
    }

    public DownloadExecutor(DownloadRequest request, DownloadManager.DownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }


    // 执行下载
    public void start() {
        // Without a network it only shows a toast; no task is created and the listener hears
        // nothing.
        if (!NetworkUtil.isNetworkAvailable(CurrentActivity.getApplication())) {
            ToastUtil.show(ResUtil.getString(CurrentActivity.getApplication(), "com_dorvolin_toast_network_unavailable"));
            return;
        }

        // 开始下载
        if (null != listener) {
            // onStart always reaches the listener on the main thread; it is posted there when
            // start is called from another thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                CurrentActivity.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(request.getPackageName());
                    }
                });
            } else {
                listener.onStart(request.getPackageName());
            }
        }
        // 执行下载任务
        task = new DownloadAsyncTask(listener);
        task.executeOnExecutor(threadPool, request);
    }


    public void cancel() {
        // Only a running task is cancelled; one still waiting in the pool queue is left alone.
        if (task != null && task.getStatus() != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

}
