/*
 * Starts the SDK and sends its platform requests. init must run first: it sets
 * UrlConstants.BASE_URL, which every request here prefixes to its path, and it sets up the
 * third-party reporters that queryOrder later notifies. Each request builds a parameter map and
 * wraps the caller's RequestCallback in a ModelCallback, together with the constructor of the
 * expected reply type, before executing an HttpRequest. The only shared state is payInfos.
 * putPayInfo fills it by order number and queryOrder removes the entry, so purchase events reach
 * the reporters only through a successful query for an order that was registered first.
 */
package com.dorvolin.sdk.module.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.sdk.net.api.model.ChannelResponse;
import com.dorvolin.sdk.net.api.model.OrderResponse;
import com.dorvolin.sdk.net.api.model.PermissionResponse;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.AliSecurityManager;
import com.dorvolin.sdk.thirdsdk.GdtReporter;
import com.dorvolin.sdk.thirdsdk.KwaiReporter;
import com.dorvolin.sdk.thirdsdk.LiveRoomManager;
import com.dorvolin.sdk.thirdsdk.PhoneNumberAuthManager;
import com.dorvolin.sdk.thirdsdk.TalkingDataHelper;
import com.dorvolin.sdk.thirdsdk.TodayTopHelper;
import com.dorvolin.sdk.thirdsdk.UcSdkHelper;
import com.dorvolin.sdk.thirdsdk.WechatManager;
import com.dorvolin.sdk.thirdsdk.oaid.OaidManager;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 的启动，以及渠道登录校验、订单和渠道信息的请求
 */
public class SdkManager {

    /**
     * 平台开关，按原名存成 boolean，登录页读取
     */
    private static final String[] SWITCH_NAMES = {"is_show_wechat_login", "is_show_phone_login", "is_show_account_login",
            "is_show_phone_reg_default", "login_need_verified", "login_force_verified", "show_game_experience_remind", "live_switch"};

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile SdkManager instance;

    /**
     * 官方渠道的订单，按订单号；服务器确认已支付时上报给各广告/统计 SDK
     */
    private final Map<String, PayInfo> payInfos = new ConcurrentHashMap<>();

    private SdkManager() {
    }

    /**
     * The unlocked null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * SDK 启动：Activity 跟踪、日志开关、服务器地址、初始化第三方 SDK、取平台开关
     */
    public void init(Application application) {
        CurrentActivity.init(application);
        // This is set before the third-party setup and the switch request run, so both already see
        // the configured value.
        LogUtil.debugMode = ConfigUtils.isLogEnabled(application);
        // A non-empty BASE_URL set before init is kept; only an empty one is filled from the
        // "baseUrl" setting.
        if (TextUtils.isEmpty(UrlConstants.BASE_URL)) {
            UrlConstants.BASE_URL = ConfigUtils.getSettingValue(application, "baseUrl");
        }
        // 先初始化第三方 SDK：安全防护就绪后，开关请求也带签名
        initThirdSdk(application);
        requestPlatformSwitch(application);
    }

    /**
     * The request shows no loading UI and no error toast, and a failure only logs. The stored
     * switches therefore keep the values from an earlier success, if there was one.
     */
    private void requestPlatformSwitch(final Application application) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", ConfigUtils.getSettingValue(application, "gameId"));
        params.put("channel_id", ConfigUtils.getChannelId(application));
        new HttpRequest(application, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.PLATFORM_SWITCH, params), new ModelCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject data = response.getData();
                SharedPreferences.Editor editor = PrefsUtils.getPrefs(application).edit();
                // Every listed name is written on each success. optBoolean stores false for a key
                // missing from data, so each switch that should be on must be present in every
                // reply.
                for (String name : SWITCH_NAMES) {
                    editor.putBoolean(name, data.optBoolean(name));
                }
                // A missing interval falls back to 1. apply writes to disk later, but readers of
                // the same SharedPreferences see the new values at once.
                editor.putInt("heartbeat_interval", data.optInt("heartbeat_interval", 1));
                editor.apply();
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.e("获取平台开关失败：" + msg);
            }
        }, BaseResponse::new)).setShowLoading(false).setShowErrorToast(false).execute();
    }

    /**
     * 各第三方 SDK 的参数取自配置，再初始化
     */
    private void initThirdSdk(Application application) {
        // Each helper's static fields are assigned before its init call, so the values are in
        // place when init runs. The channel id is read once and shared by Kwai, TalkingData,
        // TodayTop and UC.
        String channelId = ConfigUtils.getChannelId(application);

        AliSecurityManager.appKey = ConfigUtils.getSettingValue(application, "sswlAliSecurityAppKey");
        AliSecurityManager.init(application);

        WechatManager.sAppId = ConfigUtils.getSettingValue(application, "sswlWechatAppId");
        WechatManager.init(application);

        PhoneNumberAuthManager.authSdkInfo = ConfigUtils.getSettingValue(application, "sswlAliAuthSdkInfo");
        PhoneNumberAuthManager.getInstance().init(application);

        GdtReporter.gdtActionId = ConfigUtils.getSettingValue(application, "sswlGdtActionId");
        GdtReporter.gdtActionKey = ConfigUtils.getSettingValue(application, "sswlGdtActionKey");
        GdtReporter.init(application);

        KwaiReporter.appId = ConfigUtils.getSettingValue(application, "sswlKwaiAppId");
        KwaiReporter.appName = ConfigUtils.getSettingValue(application, "sswlKwaiAppName");
        KwaiReporter.channelId = channelId;
        KwaiReporter.init(application);

        TalkingDataHelper.appId = ConfigUtils.getSettingValue(application, "sswlTalkingDataAppId");
        TalkingDataHelper.channel = channelId;
        TalkingDataHelper.init(application);

        TodayTopHelper.appId = ConfigUtils.getSettingValue(application, "sswlTodayTopAppId");
        TodayTopHelper.appName = ConfigUtils.getSettingValue(application, "sswlTodayTopAppName");
        TodayTopHelper.channel = channelId;
        TodayTopHelper.init(application);

        UcSdkHelper.appId = ConfigUtils.getSettingValue(application, "sswlUcAppId");
        UcSdkHelper.appName = ConfigUtils.getSettingValue(application, "sswlUcAppName");
        UcSdkHelper.channel = channelId;
        UcSdkHelper.init(application);

        String liveId = ConfigUtils.getSettingValue(application, "sswlLiveId");
        // An empty sswlLiveId leaves LiveRoomManager.liveId unchanged. A non-numeric value makes
        // parseInt throw NumberFormatException, which is not caught here, so init stops before the
        // OAID step and before the switch request.
        if (!TextUtils.isEmpty(liveId)) {
            LiveRoomManager.liveId = Integer.parseInt(liveId);
        }
        LiveRoomManager.getInstance().init(application);

        // The OAID manager is initialised before getOaid is called; the callback only logs the
        // result.
        OaidManager.getInstance().init(application);
        // 取一次 OAID 存进缓存，快手 sdk 从缓存读取
        OaidManager.getInstance().getOaid(application, new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                LogUtil.logSdk("oaid：" + oaid);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.logSdk("oaid 获取失败：" + msg);
            }
        });
    }

    /**
     * 渠道登录后，把渠道给的登录参数交给平台校验，换平台账号
     */
    public void verifyLogin(Context context, Map<String, String> params, RequestCallback callback) {
        // The caller's params are sent as given, and the reply is built with AccountInfo::new.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.VERIFY_LOGIN, params), new ModelCallback(callback, AccountInfo::new)).execute();
    }

    /**
     * 创建平台订单
     *
     * @param extraParams 渠道要带上的参数
     * @param money       金额（元）
     */
    public void createOrder(Context context, Map<String, String> extraParams, String money, String serverId, String cpOrderId,
                            String productId, String productName, String productDesc,
                            String roleId, String roleName, String roleLevel,
                            String extend, String cpSendGoldUrl, RequestCallback callback) {
        // extraParams are copied first, so the fixed keys below override a channel value of the
        // same name. For example, extraParams {money: "1"} with money "6" sends money=6. A null
        // extraParams is allowed.
        Map<String, String> params = new HashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("money", money);
        params.put("server", serverId);
        params.put("cp_trade_sn", cpOrderId);
        params.put("goods_id", productId);
        params.put("goods_name", productName);
        params.put("goods_desc", productDesc);
        params.put("game_role_id", roleId);
        params.put("game_role_name", roleName);
        params.put("game_role_level", roleLevel);
        params.put("extinfo", extend);
        params.put("cp_send_gold_url", cpSendGoldUrl);
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.CREATE_ORDER, params), new ModelCallback(callback, OrderResponse::new)).execute();
    }

    /**
     * 查询订单：只有已支付的订单回复 state 1
     */
    public void queryOrder(final Context context, String orderSn, final RequestCallback callback) {
        // The entry is removed before the request, so each registered order reaches the reporters
        // at most once. A second query for the same order number finds null and skips them.
        final PayInfo payInfo = payInfos.remove(orderSn);
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", orderSn);
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.QUERY_ORDER, params), new ModelCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The reporters are notified before the caller's onSuccess runs.
                if (payInfo != null) {
                    GdtReporter.onPurchase(context, payInfo);
                    KwaiReporter.onPay(payInfo);
                    TodayTopHelper.onPurchase(context, payInfo);
                    UcSdkHelper.onPurchase(context, payInfo);
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        }, BaseResponse::new)).execute();
    }

    /**
     * Call this before queryOrder for the same order number; a later put replaces the earlier
     * PayInfo. ConcurrentHashMap rejects a null key or value with NullPointerException.
     */
    public void putPayInfo(String orderSn, PayInfo payInfo) {
        payInfos.put(orderSn, payInfo);
    }

    /**
     * 通知平台订单的支付结果需要处理
     */
    public void notifyOrder(Context context, String orderSn, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", orderSn);
        // Only the order number is sent, and the reply is built with PermissionResponse::new.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.NOTIFY_ORDER, params), new ModelCallback(callback, PermissionResponse::new)).execute();
    }

    /**
     * The channel id comes from the local config, and the reply is built with
     * ChannelResponse::new.
     */
    public void requestChannelInfo(Context context, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", ConfigUtils.getChannelId(context));
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.CHANNEL_INFO, params), new ModelCallback(callback, ChannelResponse::new)).execute();
    }

    /**
     * 渠道登录回复找不到账号（"404"）时告诉平台
     */
    public void onLoginNotFound(Context context, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", ConfigUtils.getChannelId(context));
        // Only the channel id is sent, and the reply is a plain BaseResponse.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.LOGIN_NOT_FOUND, params), new ModelCallback(callback, BaseResponse::new)).execute();
    }
}
