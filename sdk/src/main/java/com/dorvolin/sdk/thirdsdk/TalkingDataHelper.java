/*
 * Wraps the TalkingData agent behind static calls gated by one flag. init reads the enable setting
 * from ConfigUtils, and the page and event methods forward to TCAgent only if that setting is on
 * and TCAgent started without throwing. appId and channel must be assigned before init, because
 * they are read only at that moment.
 */
package com.dorvolin.sdk.thirdsdk;

import android.content.Context;

import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;
import com.tendcloud.tenddata.TCAgent;

public class TalkingDataHelper {
    public static String appId;
    public static String channel;
    /**
     * Stays false until init runs, and is reset to false if TCAgent throws during init, so every
     * later call becomes a no-op.
     */
    private static boolean initialized = false;

    public static void init(Context activity) {
        initialized = ConfigUtils.isTalkingDataEnabled(activity);
        if (initialized) {
            try {
                LogUtil.debug("TalkingData 初始化");
                TCAgent.LOG_ON = LogUtil.debugMode;
                TCAgent.init(activity, appId, channel);
                TCAgent.setReportUncaughtExceptions(true);
            } catch (Throwable e) {
                e.printStackTrace();
                initialized = false;
                LogUtil.debug("TalkingData jar没有打进去");
            }
        }
    }

    public static void onPageStart(Context activity, String pageName) {
        try {
            if (initialized) {
                LogUtil.debug("TalkingData onPageStart：pageName = " + pageName);
                TCAgent.onPageStart(activity, pageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPageEnd(Context activity, String pageName) {
        try {
            if (initialized) {
                LogUtil.debug("TalkingData onPageEnd：pageName = " + pageName);
                TCAgent.onPageEnd(activity, pageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Context activity, String eventName) {
        try {
            if (initialized) {
                LogUtil.debug("TalkingData onEvent：eventName = " + eventName);
                TCAgent.onEvent(activity, eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
