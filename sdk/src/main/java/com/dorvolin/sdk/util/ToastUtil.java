/*
 * Shows short toasts from any thread, using the application context and posting to
 * CurrentActivity's main handler when the caller is off the main thread.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;

public class ToastUtil {

    public static void show(String msg) {
        // If the application is not yet known, the null context makes show return without a toast.
        show(CurrentActivity.getApplication(), msg);
    }

    /**
     * 任意线程可调用，在主线程弹出；context 为空或内容为空时不弹
     */
    public static void show(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            CurrentActivity.getMainHandler().post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
