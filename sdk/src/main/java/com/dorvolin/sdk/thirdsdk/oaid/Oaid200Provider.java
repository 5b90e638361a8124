package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

/**
 * oaid sdk 2.0.0（配置 sswlOaid200）
 */
public class Oaid200Provider implements OaidProvider {

    @Override
    public void init(Context context) {

    }

    /**
     * Returns true for a cached OAID, or when InitSdk answered 0 (result already given through
     * MdidCallback) or 1008614 (result comes later through MdidCallback). The error codes call
     * onFail; other codes call no callback.
     */
    @Override
    public boolean getOaid(Context context, OaidCallback callback) {
        String oaid = PrefsUtils.getCachedOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            if (callback != null) {
                callback.onSuccess(oaid);
            }
            return true;
        }
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(context, LogUtil.debugMode, new MdidCallback(context, callback));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        String resultTip = null;
        switch (code) {
            case 1008611:
                resultTip = "不支持的设备厂商";
                break;
            case 1008612:
                resultTip = "不支持的设备";
                break;
            case 1008613:
                resultTip = "加载配置文件出错";
                break;
            case 1008615:
                resultTip = "sdk调用出错";
                break;
            default:
                break;
        }
        LogUtil.logSdk("oaid 2.0.0 InitSdk: code = " + code);
        if (resultTip != null && callback != null) {
            callback.onFail(resultTip);
        }
        return code == 0 || code == 1008614;
    }
}
