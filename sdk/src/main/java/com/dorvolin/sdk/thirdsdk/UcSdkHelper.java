/*
 * Sends launch, exit, registration, payment, role and level events to the Gism SDK and mirrors
 * most of them into ReportManager with appName, channel and appId. init takes the Application,
 * builds GismConfig from the static fields and sets the flag that gates every other method, so the
 * fields must be assigned before init. Only init and onRegister catch anything, and they catch
 * Exception, so a linkage Error or an exception from the other event methods reaches the caller.
 */
package com.dorvolin.sdk.thirdsdk;

import android.app.Application;
import android.content.Context;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class UcSdkHelper {

    /**
     * These are read at init for GismConfig and again on every ReportManager mirror, so changing
     * them later alters the mirrored values but not what Gism was configured with.
     */
    public static String appId, appName, channel;

    /**
     * Set from the UC enable setting and cleared if init throws an Exception.
     */
    private static boolean initialized = false;

    public static void init(Application application) {
        initialized = ConfigUtils.isUcEnabled(application.getApplicationContext());
        if (initialized) {
            try {
                // Gism debug mode follows LogUtil.debugMode as it stands when init runs.
                if (LogUtil.debugMode) {
                    GismSDK.debug();
                }
                GismSDK.init(GismConfig.newBuilder(application)
                        .appID(appId)
                        .appName(appName)
                        .appChannel(channel)
                        .build());

                Map<String, Object> map = new HashMap<>();
                map.put("appName", appName);
                map.put("channel", channel);
                map.put("aid", appId);
                // The init mirror is sent inside the try, so if GismSDK.init fails, no uc_init
                // report is sent and the helper stays disabled.
                ReportManager.getInstance().report(application, "uc_init", map);

                LogUtil.info("UC汇川初始化成功");
            } catch (Exception e) {
                initialized = false;
                LogUtil.error("init uc_sdk error:" + e.getMessage());
            }
        }
    }

    public static void onLaunchApp(Context context) {
        if (initialized) {
            LogUtil.info("UC汇川上报启动App");
            GismSDK.onLaunchApp();

            Map<String, Object> map = new HashMap<>();
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            ReportManager.getInstance().report(context, "uc_launchApp", map);
        }
    }

    public static void onExitApp(Context context) {
        if (initialized) {
            LogUtil.info("UC汇川上报退出App");
            GismSDK.onExitApp();

            Map<String, Object> map = new HashMap<>();
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            ReportManager.getInstance().report(context, "uc_exitApp", map);
        }
    }

    public static void onRegister(Context context, String registMethod, boolean isSuccess) {
        if (initialized) {
            // The Gism event and the mirror share one try, so if Gism throws, no uc_register
            // report is sent either.
            try {
                LogUtil.info("UC汇川注册上报类型：" + registMethod + ", 是否注册成功：" + isSuccess);
                //注册事件上报
                GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                        .registerType(registMethod)
                        .isRegisterSuccess(isSuccess)
                        .build());
                Map<String, Object> map = new HashMap<>();
                map.put("isSuccess", isSuccess);
                map.put("registMethod", registMethod);
                map.put("appName", appName);
                map.put("channel", channel);
                map.put("aid", appId);
                ReportManager.getInstance().report(context, "uc_register", map);
            } catch (Exception e) {
                LogUtil.error("uc_sdk register error:" + e.getMessage());
            }
        }
    }

    public static void onPurchase(Context context, PayInfo payInfo) {
        if (initialized) {
            String sGoodsName = payInfo.getProductName();
            // Float division keeps the fraction: a payAmount of 1999 gives 19.99, where the
            // ByteDance helper reports 19.
            float amount = (float) payInfo.getPayAmount() / 100f;
            LogUtil.info("UC汇川支付上报支付金额：" + amount);
            // Only a payAmount of 0 or less skips both the Gism event and the mirror; 50 gives 0.5
            // and is still reported.
            if (amount > 0) {
                    GismSDK.onEvent(GismEventBuilder.onPayEvent()
                            .contentName(sGoodsName)
                            .payAmount(amount)
                            .isPaySuccess(payInfo.getPayStatus())
                            .build());
                Map<String, Object> map = new HashMap<>();
                map.put("goodsName", sGoodsName);
                map.put("amount", amount);
                // originMoney is divided the same way, so 1999 becomes 19.99; it is sent only when
                // the paid amount is positive.
                map.put("originMoney", (float) payInfo.getPrice() / 100);
                map.put("appName", appName);
                map.put("channel", channel);
                map.put("aid", appId);
                ReportManager.getInstance().report(context, "uc_purchase", map);
            }
        }
    }


    /**
     * Role creation sends no role data to Gism, and the mirror carries only the three common
     * fields.
     */
    public static void onCreateRole(Context context) {
        if (initialized) {
            //创建角色事件上报
            LogUtil.info("UC汇川创建角色上报");
            GismSDK.onEvent(GismEventBuilder.onRoleEVent()
                    .build());

            Map<String, Object> map = new HashMap<>();
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            ReportManager.getInstance().report(context, "uc_createRoleEvent", map);
        }
    }

    /**
     * As in the ByteDance helper, level changes are not mirrored to ReportManager.
     */
    public static void onUpgradeLevel(Context context, int gameLevel) {
        if (initialized) {
            LogUtil.info("UC汇川角色升级上报级数：" + gameLevel);
            // 升级事件上报
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
                    .level(gameLevel)
                    .build());
        }
    }
}
