/*
 * Bridges game events to the ByteDance AppLog SDK and mirrors each mirrored event into
 * ReportManager with appName, channel and appId attached. init must run first and after the static
 * fields are set, because it decides from ConfigUtils whether any other method does anything, then
 * builds the InitConfig and starts AppLog. The event methods try GameReportHelper from
 * com.bytedance.applog and, if that throws, retry with the class of the same name in the game
 * subpackage, so either SDK layout can be linked.
 */
package com.dorvolin.sdk.thirdsdk;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

//头条相关上报处理
public class TodayTopHelper {
    public static final String PHONE_ACCOUNT = "手机账号";
    public static final String NORMAL_ACCOUNT = "普通账号";
    public static final String GUEST_ACCOUNT = "游客账号";
    /**
     * Set only by init; when it is false every public method returns without calling AppLog or
     * ReportManager.
     */
    private static boolean initialized = false;
    public static String appId;
    public static String appName;
    public static String channel;

    public static void init(Context activity) {
        initialized = ConfigUtils.isTodayTopEnabled(activity);
        if (initialized) {
            LogUtil.info("今日头条初始化");
            InitConfig config = new InitConfig(appId, channel);
            config.setUriConfig(0);
            // Each optional setter has its own try, so a method missing from the linked AppLog
            // build, which surfaces as an Error, does not abort the rest of initialization.
            try {
                config.setImeiEnable(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                config.setLogEnable(ConfigUtils.isLogEnabled(activity));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Routes AppLog's internal log lines into LogUtil under the todayTop tag.
            config.setLogger(new ILogger() {
                @Override
                public void c(String msg, Throwable throwable) {
                    LogUtil.i("todayTop", msg);
                }
            });
            // Reports carry device and payment data, so they are always encrypted and compressed.
            AppLog.setEncryptAndCompress(true);
            config.setAutoTrackEnabled(true);
            config.setEnablePlay(true);

            config.setAutoStart(true);

            // AppLog.init consumes the config built above, so every setter has to come before this
            // call; an exception here is not caught and reaches the caller before the init report
            // is sent.
            AppLog.init(activity, config);

            Map<String, Object> map = new HashMap<>();
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            // The init event is mirrored only after AppLog.init has returned normally.
            ReportManager.getInstance().report(activity, "todaytop_init", map);
        }
    }

    public static void onRegister(Context activity, String registMethod, boolean isSuccess) {

        if (initialized) {
            LogUtil.info("今日头条注册：registMethod = " + registMethod + " ,isSuccess = " + isSuccess);
            try {
                // If the top-level GameReportHelper class is missing, the call throws an Error and
                // the catch repeats it on the game-package class; an exception from that fallback
                // is not caught and reaches the caller.
                GameReportHelper.onEventRegister(registMethod, isSuccess);
            } catch (Throwable e) {
                LogUtil.logSdk("头条sdk 6.6.2、6.14.3");
                com.bytedance.applog.game.GameReportHelper.onEventRegister(registMethod, isSuccess);
            }

            Map<String, Object> map = new HashMap<>();
            map.put("isSuccess", isSuccess);
            map.put("registMethod", registMethod);
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            ReportManager.getInstance().report(activity, "todaytop_register", map);
        }
    }

    public static void onPurchase(Context activity, PayInfo payInfo) {

        if (initialized) {
            String sGoodsName = payInfo.getProductName();
            String sGoodsId = payInfo.getProductId();
            // The pay amount is divided by 100 with integer division, which truncates: 1999
            // reports 19 and 99 reports 0.
            int amount = payInfo.getPayAmount() / 100;
            LogUtil.info("今日头条支付上报：sGoodsName = " + sGoodsName + " ,sGoodsId = " + sGoodsId + " ,amount = " + amount);
            try {
                // The product name is passed twice, with a quantity of 1 and the pay status passed
                // through unchanged.
                GameReportHelper.onEventPurchase(
                        sGoodsName,
                        sGoodsName,
                        sGoodsId,
                        1,
                        "H5支付",
                        "CNY",
                        payInfo.getPayStatus(),
                        amount
                );
            } catch (Throwable throwable) {
                // The fallback class gets the same arguments except the currency, which is passed
                // as "￥" instead of "CNY".
                com.bytedance.applog.game.GameReportHelper.onEventPurchase(
                        sGoodsName,
                        sGoodsName,
                        sGoodsId,
                        1,
                        "H5支付",
                        "￥",
                        payInfo.getPayStatus(),
                        amount
                );
            }

            Map<String, Object> map = new HashMap<>();
            map.put("goodsName", sGoodsName);
            map.put("goodsId", sGoodsId);
            map.put("amount", amount);
            // originMoney applies the same truncating division to getPrice(), so a price of 650 is
            // mirrored as 6.
            map.put("originMoney", payInfo.getPrice() / 100);
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            ReportManager.getInstance().report(activity, "todaytop_purchase", map);
        }
    }

    /**
     * Both lifecycle forwards are skipped until init has enabled the SDK.
     */
    public static void onResume(Context activity) {
        if (initialized) {
            AppLog.onResume(activity);
        }
    }

    public static void onPause(Context activity) {
        if (initialized) {
            AppLog.onPause(activity);
        }
    }

    public static void onCreateGameRole(Context activity, String roleId) {
        if (initialized) {
            try {
                GameReportHelper.onEventCreateGameRole(roleId);
            } catch (Throwable e) {
                com.bytedance.applog.game.GameReportHelper.onEventCreateGameRole(roleId);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("roleId", roleId);
            map.put("appName", appName);
            map.put("channel", channel);
            map.put("aid", appId);
            ReportManager.getInstance().report(activity, "todaytop_onEventCreateGameRole", map);
        }
    }

    /**
     * Level changes go only to AppLog; unlike the other events, nothing is mirrored to
     * ReportManager.
     */
    public static void onUpdateLevel(Context activity, int gameLevel) {
        if (initialized) {
            try {
                GameReportHelper.onEventUpdateLevel(gameLevel);
            } catch (Throwable e) {
                com.bytedance.applog.game.GameReportHelper.onEventUpdateLevel(gameLevel);
            }
        }
    }
}
