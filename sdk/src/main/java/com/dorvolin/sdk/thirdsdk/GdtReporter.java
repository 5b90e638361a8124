/*
 * Forwards app start, registration, role creation, level-up and purchase events to the GDTAction
 * SDK, and mirrors most of them as internal events through ReportManager. All state is static.
 * gdtActionId and gdtActionKey must be assigned before init. init sets the initialized flag that
 * every other method checks first, so calls made before init, or after a disabled or failed init,
 * do nothing. Every event method except onStartApp catches its own exceptions, so a failure in the
 * SDK or in reporting does not reach the caller.
 */
package com.dorvolin.sdk.thirdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 广点通渠道上报
 */
public class GdtReporter {

    /**
     * Public and static so setup code can assign it before init. A null or empty value here or in
     * gdtActionKey makes init give up and leaves initialized false.
     */
    public static String gdtActionId;
    public static String gdtActionKey;

    /**
     * Gates every event method. It is true only after config enables the channel, both keys are
     * present, and GDTAction.init plus the init report finish without throwing.
     */
    private static boolean initialized = false;

    /**
     * 广点通sdk初始化
     */
    public static void init(Context cxt) {
        // Read from config first, so a disabled channel returns before the SDK is touched. The
        // flag is cleared again below if the keys are missing or anything throws.
        initialized = ConfigUtils.isGdtEnabled(cxt);
        if (!initialized) return;

        LogUtil.info("广点通初始化...");
        try {
            if (TextUtils.isEmpty(gdtActionId) || TextUtils.isEmpty(gdtActionKey)) {
                initialized = false;
                LogUtil.info("广点通参数没有配置");
                return;
            }

            // The same channel id is passed to GDTAction.init, together with a fixed Tencent
            // channel type, and is also recorded in the gdt_init event.
            String channelId = ConfigUtils.getChannelId(cxt);
            // 进行初始化
            GDTAction.init(
                    cxt,
                    gdtActionId,
                    gdtActionKey,
                    ChannelType.CHANNEL_TENCENT,
                    channelId
            );
            //Event日志上报
            Map<String, Object> map = new HashMap<>();
            map.put("actionId", gdtActionId);
            map.put("actionKey", gdtActionKey);
            map.put("channelId", channelId);
            ReportManager.getInstance().report(cxt, "gdt_init", map);

            LogUtil.info("广点通初始化成功...");
        } catch (Throwable e) {
            // Catching Throwable rather than Exception means errors such as a missing SDK class at
            // runtime also leave the reporter disabled instead of crashing the caller.
            initialized = false;
            e.printStackTrace();
            LogUtil.e("广点通初始化异常");
        }
    }

    public static void onStartApp(Context cxt) {
        if (!initialized) return;
        LogUtil.info("广点通 onStartAppEvent");
        // Unlike the other event methods, this call has no try/catch, so an exception from
        // GDTAction or ReportManager propagates to the caller.
        GDTAction.logAction("START_APP");
        //Event日志上报
        Map<String, Object> map = new HashMap<>();
        map.put("actionId", gdtActionId);
        map.put("actionKey", gdtActionKey);
        ReportManager.getInstance().report(cxt, "gdt_START_APP", map);
    }

    public static void onRegister(Context cxt, String userId, String registerWay, boolean result) {
        if (!initialized) return;
        try {
            LogUtil.info("广点通ActionType.REGISTER...");
            // The user id is set as the unique id before the register action, so the action is
            // tied to that user. The same id is reported as outer_action_id.
            GDTAction.setUserUniqueId(userId);
            ActionUtils.onRegister(registerWay, result);

            //Event日志上报
            Map<String, Object> map = new HashMap<>();
            map.put("outer_action_id", userId);
            map.put("actionId", gdtActionId);
            map.put("actionKey", gdtActionKey);
            ReportManager.getInstance().report(cxt, "gdt_REGISTER", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色创建成功
     */
    public static void onCreateRole(Context cxt, String roleName) {
        if (!initialized) return;
        try {
            LogUtil.info("广点通onCreateRole...");
            ActionUtils.onCreateRole(roleName);
            //Event日志上报
            Map<String, Object> map = new HashMap<>();
            map.put("roleName", roleName);
            map.put("actionId", gdtActionId);
            map.put("actionKey", gdtActionKey);
            ReportManager.getInstance().report(cxt, "gdt_onCreateRole", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色等级更新
     */
    public static void onUpdateLevel(Context cxt, int roleLevel) {
        if (!initialized) return;
        try {
            LogUtil.info("广点通roleLevel...");
            // Only the SDK learns of the new level; no internal event is reported for it.
            ActionUtils.onUpdateLevel(roleLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPurchase(Context cxt, PayInfo payEntity) {
        if (!initialized) return;
        try {
            LogUtil.info("广点通ActionType.PURCHASE...");
            // The amount is in fen and is passed on unchanged, e.g. 648 yuan arrives as 64800. The
            // SDK call always uses a fixed item type label, a quantity of 1, a fixed payment
            // channel label and currency CNY, whatever PayInfo holds.
            int payAmount = payEntity.getPayAmount();
            // onPurchase 的金额参数单位是分
            ActionUtils.onPurchase(
                    "商品",
                    payEntity.getProductName(),
                    payEntity.getProductId(),
                    1,
                    "微信",
                    "CNY",
                    payAmount,
                    payEntity.getPayStatus());

            //Event日志上报
            Map<String, Object> map = new HashMap<>();
            map.put("value", payAmount); //支付金额，单位分
            // The list price is sent alongside the amount actually paid, both in fen, so the two
            // can be compared on the receiving side.
            map.put("originMoney", payEntity.getPrice()); //原价，单位分
            map.put("success", payEntity.getPayStatus()); //支付状态（成功\失败）
            map.put("actionId", gdtActionId);
            map.put("actionKey", gdtActionKey);
            ReportManager.getInstance().report(cxt, "gdt_PURCHASE", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
