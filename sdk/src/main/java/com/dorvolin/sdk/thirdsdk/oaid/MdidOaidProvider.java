/*
 * Obtains an OAID through the mdid library and prefers a value already cached in PrefsUtils. init
 * loads the library with JLibrary.InitEntry. getOaid either answers from the cache at once or
 * starts MdidSdkHelper.InitSdk, reports the known error codes to the callback immediately, and
 * leaves the asynchronous result to MdidCallback.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

public class MdidOaidProvider implements OaidProvider {

    private OaidCallback callback;

    @Override
    public void init(Context context) {
        try {
            // Any Throwable, including a linkage Error when the library is absent, is printed and
            // swallowed, so init never throws.
            JLibrary.InitEntry(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getOaid(Context context, OaidCallback callback) {
        this.callback = callback;
        int code = 0;
        // A non-empty cached value bypasses the SDK: the callback receives it synchronously and
        // the method returns true.
        String oaid = PrefsUtils.getCachedOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            if (callback != null) {
                callback.onSuccess(oaid);
            }
            return true;
        }
        try {
            code = MdidSdkHelper.InitSdk(context, true, new MdidCallback(context, callback));
            // Each listed error code calls onFail synchronously; a code that is not listed,
            // including 0, triggers no callback and the method returns false.
            if (code == 1008612) {
                if (callback != null) {
                    callback.onFail("不支持的设备");
                }
                LogUtil.error("不支持的设备");
            } else if (code == 1008613) {
                if (callback != null) {
                    callback.onFail("加载配置文件出错");
                }
                LogUtil.error("加载配置文件出错");
            } else if (code == 1008611) {
                if (callback != null) {
                    callback.onFail("不支持的设备厂商");
                }
                LogUtil.error("不支持的设备厂商");
            } else if (code == 1008614) {
                // Not a failure: MdidCallback delivers the result later.
                LogUtil.info("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (code == 1008615) {
                if (callback != null) {
                    callback.onFail("反射调用出错");
                }
                LogUtil.error("反射调用出错");
            }
        } catch (Throwable e) {
            // If InitSdk throws, code stays 0, the callback is not notified and the method returns
            // false.
            e.printStackTrace();
        }
        LogUtil.info("oaid value = " + code);
        // 1008614 表示结果将通过回调异步返回
        return code == 1008614;
    }
}
