/*
 * Callbacks for a countdown: one start, a tick carrying the remaining milliseconds, then finish.
 */
package com.dorvolin.sdk.callback;

/**
 * 倒计时回调（都在主线程）
 */
public interface CountDownListener {

    void onStart();

    /**
     * @param millisUntilFinished 剩余毫秒
     */
    void onTick(long millisUntilFinished);

    void onFinish();
}
