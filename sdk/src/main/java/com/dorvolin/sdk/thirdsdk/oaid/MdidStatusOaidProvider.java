/*
 * Another mdid-based OAID provider, which takes its debug flag from LogUtil and delivers
 * asynchronous results through MdidStatusCallback. getOaid answers from the PrefsUtils cache when
 * it can; otherwise it calls InitSdk and maps each known error code to an onFail message. init
 * does nothing.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

public class MdidStatusOaidProvider implements OaidProvider {

    /**
     * Captured once when the class loads, so later changes to LogUtil.debugMode do not reach
     * InitSdk unless this field is reassigned.
     */
    public static boolean debug = LogUtil.debugMode;
    public static boolean ready = false;

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean getOaid(Context context, OaidCallback callback) {
        String resultTip = "";
        int code = 0;
        try {
            // Reset at the start of every request, before the cache check.
            ready = false;
            String oaid = PrefsUtils.getCachedOaid(context);
            // A non-empty cached value goes straight to onSuccess, and the method returns true
            // without touching the SDK.
            if (!TextUtils.isEmpty(oaid)) {
                if (callback != null) {
                    callback.onSuccess(oaid);
                }
                return true;
            }
            code = MdidSdkHelper.InitSdk(context, debug, new MdidStatusCallback(context, callback));
            // 1008614 is the only listed code that does not call onFail; an unlisted code is only
            // logged.
            switch (code) {
                case 1008612:
                    resultTip = "不支持的设备, SDK内部不会回调onSupport";
                    if (callback != null) {
                        callback.onFail(resultTip);
                    }
                    break;
                case 1008613:
                    resultTip = "加载配置文件出错, SDK内部不会回调onSupport";
                    if (callback != null) {
                        callback.onFail(resultTip);
                    }
                    break;
                case 1008611:
                    resultTip = "不支持的设备厂商, SDK内部不会回调onSupport";
                    if (callback != null) {
                        callback.onFail(resultTip);
                    }
                    break;
                case 1008614:
                    resultTip = "获取接口是异步的，SDK内部会回调onSupport";
                    break;
                case 1008615:
                    resultTip = "sdk调用出错, SDK内部不会回调onSupport";
                    if (callback != null) {
                        callback.onFail(resultTip);
                    }
                    break;
                default:
                    LogUtil.logSdk("getoaid: unknown code: " + code);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // resultTip stays empty for unlisted codes and for exceptions, so an empty line is logged
        // in those cases.
        LogUtil.logSdk(resultTip);
        // Returns true only when code is still 0, that is, when InitSdk returned 0 or threw before
        // returning; the asynchronous code yields false.
        return code == 0;
    }

}
