/*
 * Reports the OAID on success, or a message when getting it fails.
 */
package com.dorvolin.sdk.callback;

/**
 * OAID 的获取结果；SDK 异步回答时可能在工作线程回调
 */
public interface OaidCallback {

    void onSuccess(String oaid);

    void onFail(String msg);
}
