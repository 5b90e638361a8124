/*
 * Contract for one integration of the identifier library: init prepares it, and getOaid answers
 * through OaidCallback.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;

import com.dorvolin.sdk.callback.OaidCallback;

/**
 * 一个版本的 oaid sdk 的接入
 */
public interface OaidProvider {

    void init(Context context);

    /**
     * 缓存的 OAID 立即回调，否则向 sdk 获取；返回值的含义见各实现
     */
    boolean getOaid(Context context, OaidCallback callback);
}
