/*
 * Reports app activation, registration, payment, page resume and pause, role creation, role
 * level-up and server type to the TurboAgent SDK. The first three are also mirrored as internal
 * events via ReportManager. appId, appName and channelId are static and must be assigned before
 * init, which also stores the application context used by the later reports. Every method returns
 * early unless init found the channel enabled and TurboAgent.init did not throw. None of the event
 * methods catch exceptions themselves.
 */
package com.dorvolin.sdk.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.ServerType;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class KwaiReporter {

    public static String appId = "";
    public static String appName = "";
    public static String channelId = "";

    public static boolean initialized = false;
    /**
     * Holds the application context rather than an activity, so it can live in a static field.
     * onAppActive, onRegister and onPay rely on it because they take no Context argument.
     */
    public static Context appContext;

    /**
     * 快手sdk初始化
     */
    public static void init(Context cxt) {
        // Stored before the enabled check, so it is set even when the channel is off.
        appContext = cxt.getApplicationContext();
        initialized = ConfigUtils.isKwaiEnabled(cxt);
        if (!initialized) return;
        try {
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(cxt)
                    .setAppId(appId)
                    .setAppName(appName)
                    .setAppChannel(channelId)
                    .setOAIDProxy(new OAIDProxy() {
                        // The SDK asks for the OAID through this proxy. Each call reads the value
                        // cached in preferences again, so a value cached after init is still
                        // returned.
                        @Override
                        public String getOAID() {
                            return PrefsUtils.getCachedOaid(cxt);
                        }
                    })
                    .setEnableDebug(LogUtil.debugMode)
                    .build());

            LogUtil.info("快手sdk初始化成功");
            //Event日志上报
            Map<String, Object> map = new HashMap<>();
            map.put("appId", appId);
            map.put("appName", appName);
            map.put("channelId", channelId);
            ReportManager.getInstance().report(cxt, "kwai_init", map);
        } catch (Throwable e) {
            // Catching Throwable keeps a failed SDK init from crashing startup. Clearing the flag
            // turns every later call into a no-op.
            initialized = false;
            LogUtil.e("快手sdk初始化失败");
        }
    }

    /**
     * 活跃上报
     */
    public static void onAppActive() {
        if (!initialized) return;
        LogUtil.info("快手sdk活跃上报");
        TurboAgent.onAppActive();
        //Event日志上报
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appName", appName);
        map.put("channelId", channelId);
        ReportManager.getInstance().report(appContext, "kwai_onAppActive", map);
    }

    /**
     * 注册调用
     */
    public static void onRegister() {
        if (!initialized) return;

        LogUtil.info("快手sdk注册上报");
        TurboAgent.onRegister();
        //Event日志上报
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appName", appName);
        map.put("channelId", channelId);
        ReportManager.getInstance().report(appContext, "kwai_onRegister", map);
    }

    /**
     * 支付调用
     */
    public static void onPay(PayInfo payEntity) {
        if (!initialized) return;
        // Converts fen to yuan as a double, e.g. 64800 becomes 648.0. Dividing by 100.0 rather
        // than 100 keeps the fraction, so 199 becomes 1.99 instead of 1.
        double totalAmount = payEntity.getPayAmount() / 100.0; // 分转元
        LogUtil.info("快手sdk支付上报：" + totalAmount);
        TurboAgent.onPay(totalAmount);
        //Event日志上报
        Map<String, Object> map = new HashMap<>();
        map.put("amount", totalAmount);
        // The list price is converted the same way, so both amounts in this event are in yuan. The
        // GDT purchase event keeps them in fen.
        map.put("originMoney", payEntity.getPrice() / 100.0);
        map.put("appId", appId);
        map.put("appName", appName);
        map.put("channelId", channelId);
        ReportManager.getInstance().report(appContext, "kwai_onPay", map);
    }

    public static void onResume(Activity activity) {
        if (!initialized) return;

        LogUtil.d("快手sdk onResume");
        TurboAgent.onPageResume(activity);
    }

    public static void onPause(Activity activity) {
        if (!initialized) return;

        LogUtil.d("快手sdk onPause");
        TurboAgent.onPagePause(activity);
    }

    public static void onGameCreateRole(String roleName) {
        if (!initialized) return;

        // A null or empty role name is replaced by a fixed default before it reaches the SDK.
        roleName = TextUtils.isEmpty(roleName) ? "法师" : roleName;
        LogUtil.d("快手sdk onGameCreateRole:" + roleName);
        TurboAgent.onGameCreateRole(roleName);
    }

    public static void onGameUpgradeRole(int roleLevel) {
        if (!initialized) return;

        LogUtil.d("快手sdk onGameUpgradeRole:" + roleLevel);
        TurboAgent.onGameUpgradeRole(roleLevel);
    }

    public static void reportGameServer() {
        if (!initialized) return;

        LogUtil.d("快手sdk reportGameServer");
        // Always reports the dedicated server type; no argument selects another type.
        TurboAgent.reportGameServer(ServerType.DedicatedServer);
    }

}
