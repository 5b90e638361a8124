/*
 * Chooses one OaidProvider implementation lazily and hands it out as a process-wide singleton.
 * getInstance checks setting keys in a fixed order, and the first non-empty value decides the
 * provider. The instance methods delegate to that chosen provider.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;

public class OaidManager implements OaidProvider {
    /**
     * volatile pairs with the double-checked lock, so a thread that sees a non-null instance also
     * sees it fully constructed.
     */
    private static volatile OaidProvider instance;

    private OaidManager() {
    }

    public static OaidProvider getInstance() {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    try {
                        // The order is sswlOaid200, sswlOaid1026, sswlOaid1025, then the default
                        // MdidOaidProvider, so if two keys are set the earlier one wins; each
                        // lookup uses whatever CurrentActivity.getActivity() returns at the first
                        // call.
                        if (!TextUtils.isEmpty(ConfigUtils.getSettingValue(CurrentActivity.getActivity(), "sswlOaid200"))) {
                            instance = new Oaid200Provider();
                            LogUtil.logSdk("运行oaid 2.0.0");
                        } else if (!TextUtils.isEmpty(ConfigUtils.getSettingValue(CurrentActivity.getActivity(), "sswlOaid1026"))) {
                            instance = new Oaid1026Provider();
                            LogUtil.logSdk("运行oaid 1.0.26");
                        } else if (!TextUtils.isEmpty(ConfigUtils.getSettingValue(CurrentActivity.getActivity(), "sswlOaid1025"))) {
                            instance = new MdidStatusOaidProvider();
                            LogUtil.logSdk("运行oaid 1.0.25");
                        } else {
                            instance = new MdidOaidProvider();
                            LogUtil.logSdk("运行oaid 1.0.13");
                        }
                    } catch (Throwable e) {
                        // If a lookup or constructor throws, instance stays null and null is
                        // returned; the next call repeats the selection.
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        // Calls made before a provider has been selected do nothing.
        if (instance != null) {
            instance.init(context);
        }
    }

    @Override
    public boolean getOaid(Context context, OaidCallback callback) {
        // With no provider selected, the callback is told the failure and false is returned.
        if (instance != null) {
            return instance.getOaid(context, callback);
        } else if (callback != null){
            callback.onFail("没有集成oaid sdk");
        }
        return false;
    }
}
