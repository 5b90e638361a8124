/*
 * Runs a countdown on the main looper. start records an absolute end time from elapsedRealtime and
 * posts a runnable that reposts itself. Each tick recomputes the remaining time from the clock
 * instead of subtracting elapsed intervals. cancel clears the pending post and resets the end
 * time.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.dorvolin.sdk.callback.CountDownListener;

/**
 * 倒计时：start 时回调 onStart，之后每隔 interval 回调 onTick，到时回调 onFinish
 */
public class CountDownTimer {

    private final Handler handler;
    private final long millisInFuture;
    private final long interval;
    private final CountDownListener listener;
    private long stopTime;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long left = getLeftTime();
            if (left <= 0) {
                // onFinish runs once; the runnable is not posted again.
                listener.onFinish();
            } else {
                listener.onTick(left);
                // Waits the smaller of interval and the time left, so the last wait ends at the
                // deadline. Example: 10000 total with a 3000 interval ticks at 7000, 4000 and 1000
                // left, then finishes 1000 later.
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public CountDownTimer(Context context, long millisInFuture, long interval, CountDownListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.listener = listener;
    }

    public void start() {
        // Removing the pending post first makes a restart replace the running countdown instead of
        // running two.
        handler.removeCallbacks(tickRunnable);
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        listener.onStart();
        handler.postDelayed(tickRunnable, Math.min(interval, millisInFuture));
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
        // Zeroing stopTime makes getLeftTime return 0; onFinish is not called.
        stopTime = 0;
    }

    /**
     * 剩余毫秒；结束或取消后为 0
     */
    public long getLeftTime() {
        return Math.max(0, stopTime - SystemClock.elapsedRealtime());
    }
}
