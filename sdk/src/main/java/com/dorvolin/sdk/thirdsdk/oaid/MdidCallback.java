/*
 * Receives the identifier library's answer. A non-empty OAID is saved through PrefsUtils before
 * onSuccess runs, so the cache is written before the caller hears back. An unsupported device, a
 * null supplier or an empty OAID goes to onFail, and nothing is saved.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.IdSupplier;
import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

/**
 * oaid sdk 的回答：保存 OAID（快手 sdk 从缓存读取）并交给回调
 */
public class MdidCallback implements IIdentifierListener {

    private final Context context;
    private final OaidCallback callback;

    public MdidCallback(Context context, OaidCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Short-circuits so getOAID is never called on a null supplier.
        String oaid = isSupport && supplier != null ? supplier.getOAID() : "";
        LogUtil.logSdk("oaid OnSupport: isSupport = " + isSupport + ", oaid = " + oaid);
        if (TextUtils.isEmpty(oaid)) {
            if (callback != null) {
                callback.onFail("获取oaid失败");
            }
            return;
        }
        // Saved even when callback is null; only the notification is skipped.
        PrefsUtils.saveOaid(context, oaid);
        if (callback != null) {
            callback.onSuccess(oaid);
        }
    }
}
