/*
 * Handles the library's answer like MdidCallback, but first sets MdidStatusOaidProvider.ready. A
 * non-empty OAID is saved through PrefsUtils and then passed to onSuccess. Otherwise onFail runs
 * and nothing is saved; a null callback only skips the notification.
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
 * oaid sdk 1.0.25 的回答（onSupport）：标记 MdidStatusOaidProvider.ready，保存 OAID 并交给回调
 */
public class MdidStatusCallback implements IIdentifierListener {

    private final Context context;
    private final OaidCallback callback;

    public MdidStatusCallback(Context context, OaidCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Set before any check, so ready becomes true after every answer, including unsupported
        // devices and empty OAIDs.
        MdidStatusOaidProvider.ready = true;
        String oaid = isSupport && supplier != null ? supplier.getOAID() : "";
        LogUtil.logSdk("onSupport: isSupport = " + isSupport + ", oaid = " + oaid);
        if (TextUtils.isEmpty(oaid)) {
            if (callback != null) {
                callback.onFail("不支持获取oaid");
            }
            return;
        }
        PrefsUtils.saveOaid(context, oaid);
        if (callback != null) {
            callback.onSuccess(oaid);
        }
    }
}
