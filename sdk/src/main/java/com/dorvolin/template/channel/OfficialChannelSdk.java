/*
 * Channel adapter that runs the platform's own login, payment and user-center flow and reports
 * results through the ChannelCallback kept from init. init must run before login, logout or pay,
 * because those use the stored callback. login and pay only start Activities and report later
 * through static listeners on LoginFlow and PayActivity. Role reports and Activity lifecycle calls
 * are fanned out to the reporter helpers, and the launch-Activity hooks are left empty.
 */
package com.dorvolin.template.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.core.bean.RoleInfo;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.module.login.LoginFlow;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.pay.activity.PayActivity;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager;
import com.dorvolin.sdk.net.api.model.OrderResponse;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.GdtReporter;
import com.dorvolin.sdk.thirdsdk.KwaiReporter;
import com.dorvolin.sdk.thirdsdk.LiveRoomManager;
import com.dorvolin.sdk.thirdsdk.TalkingDataHelper;
import com.dorvolin.sdk.thirdsdk.TodayTopHelper;
import com.dorvolin.sdk.thirdsdk.UcSdkHelper;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.RoleUtils;
import com.dorvolin.template.api.ChannelCallback;
import com.dorvolin.template.api.IChannelSdk;
import com.dorvolin.template.api.LoginData;
import com.dorvolin.template.bean.OrderParam;
import com.dorvolin.template.bean.PayParam;
import com.dorvolin.template.bean.PayResult;
import com.dorvolin.template.bean.RoleParam;

import java.util.TreeMap;

/**
 * 官方渠道（渠道id 1，乐变云包 13）：登录、支付等交给平台自己的 SDK（com.dorvolin.sdk）
 */
public class OfficialChannelSdk implements IChannelSdk {

    /**
     * Set in init and read by the login, logout, pay and pay-closed paths. It is null until init
     * runs.
     */
    private ChannelCallback callback;

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void initApplication(Application application) {
        // Sets up the SdkManager singleton from the Application, before pay uses it to create
        // orders.
        SdkManager.getInstance().init(application);
    }

    @Override
    public void init(Activity activity, ChannelCallback callback) {
        this.callback = callback;
        // 支付页关闭后，由 SdkApiImpl 向服务器查询订单是否已支付
        PayActivity.sOnPayClosed = new PayActivity.OnPayClosedListener() {
            @Override
            public void onClosed(String orderSn) {
                // Reads the callback field when the page closes rather than capturing the init
                // argument, so the most recent callback receives the result.
                OfficialChannelSdk.this.callback.onPaySuccess(new PayResult(orderSn, false, true));
            }
        };
        // 游戏启动
        GdtReporter.onStartApp(activity);
        KwaiReporter.onAppActive();
        UcSdkHelper.onLaunchApp(activity);
        // Success is reported at once and every time; this channel has no asynchronous init step.
        callback.onInitSuccess();
    }

    @Override
    public void login(Activity activity) {
        // Replaced on every call and set before the page starts, so a login that completes at once
        // is still delivered.
        LoginFlow.listener = new LoginFlow.OnLoginListener() {
            @Override
            public void onLogin(AccountInfo info) {
                // Every AccountInfo value is stored as a string; numbers go through
                // String.valueOf, so an age of 18 becomes "18".
                TreeMap<String, String> params = new TreeMap<>();
                params.put("code", info.getCode());
                params.put("token", info.getToken());
                params.put("userId", info.getUserId());
                params.put("gameUrl", info.getGameUrl());
                params.put("underage", String.valueOf(info.getUnderage()));
                params.put("age", String.valueOf(info.getAge()));
                params.put("limitTotalPlayTime", String.valueOf(info.getLimitTotalPlayTime()));
                // The true flag marks a platform account, and the user name travels outside
                // params.
                callback.onLoginSuccess(new LoginData(true, info.getUserName(), params));
            }
        };
        // This call only starts the login page; the result arrives later through
        // LoginFlow.listener.
        activity.startActivity(new Intent(activity, PageContainerActivity.class));
    }

    @Override
    public void logout(Activity activity) {
        // The token and the saved account pair are cleared first, so no later request or automatic
        // login reuses the old account.
        RequestConfig.token = "";
        PrefsUtils.saveAccountPair(activity, "", "");
        // The float ball and live room are released here. onDestroy releases the live room too, so
        // it can be released twice in one session.
        FloatBallManager.getInstance().release();
        LiveRoomManager.getInstance().onDestroy();
        // 下次登录显示账号登录页，不再自动登录
        PageContainerActivity.forceAccountLogin = true;
        // 官方渠道不自己弹出登录页，由游戏再调用 login
        callback.onLogout(false);
    }

    @Override
    public OrderParam createOrderParam(PayParam payParam) {
        // No channel-specific parameters are added, so the extra map sent with the order stays
        // empty.
        return new OrderParam(payParam);
    }

    @Override
    public void pay(final Activity activity, OrderParam orderParam) {
        final PayParam payParam = orderParam.getPayParam();
        // Converts fen to yuan: a price of 600 and a count of 2 give 6.0 * 2 = 12.0, sent as
        // "12.0". The same string goes to the order and to the payment page.
        final String money = String.valueOf((payParam.getPrice() / 100.0) * payParam.getCount());
        // The server order is created first, and the payment page opens only after that request
        // succeeds.
        SdkManager.getInstance().createOrder(activity, orderParam.getExtraParam(), money, payParam.getServerID(), payParam.getCpOrderId(),
                payParam.getProductId(), payParam.getProductName(), payParam.getProductDesc(),
                payParam.getRoleID(), payParam.getRoleName(), String.valueOf(payParam.getRoleLevel()),
                payParam.getExtend(), payParam.getCpSendGoldUrl(), new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // createOrder must answer with an OrderResponse for this cast to hold. The
                        // pay info is then stored under the order number: with a price of 600 and
                        // a count of 2 it holds 1200 as the total and 600 as the unit price.
                        OrderResponse orderResponse = (OrderResponse) baseResponse;
                        // 服务器确认支付后上报（金额单位分）
                        SdkManager.getInstance().putPayInfo(orderResponse.getOrderSn(), new PayInfo(payParam.getPrice() * payParam.getCount(),
                                payParam.getPrice(), payParam.getProductName(), payParam.getProductId(), true));
                        // The payment page receives the server order number, the page URL from the
                        // response and the game's parameters, each under a fixed extra key.
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("order_sn", orderResponse.getOrderSn());
                        intent.putExtra("game_role_id", payParam.getRoleID());
                        intent.putExtra("game_role_name", payParam.getRoleName());
                        intent.putExtra("game_role_level", payParam.getRoleLevel());
                        intent.putExtra("cp_trade_sn", payParam.getCpOrderId());
                        intent.putExtra("money", money);
                        intent.putExtra("extinfo", payParam.getExtend());
                        intent.putExtra("goods_id", payParam.getProductId());
                        intent.putExtra("goods_name", payParam.getProductName());
                        intent.putExtra("goods_desc", payParam.getProductDesc());
                        intent.putExtra("server", payParam.getServerID());
                        intent.putExtra("h5_url", orderResponse.getH5Url());
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only a failed order creation is reported as a failure here. Once the
                        // page has opened, the outcome arrives through sOnPayClosed.
                        callback.onPayFail(msg);
                    }
                });
    }

    @Override
    public void uploadUserData(Activity activity, RoleParam roleParam) {
        // The role is saved for every report type, before any type-specific reporting.
        RoleUtils.saveRoleInfo(new RoleInfo(roleParam.getServerName(), roleParam.getRoleName()));
        // Only the three known types trigger reporters. Any other value skips straight to the live
        // room update.
        if (roleParam.getDataType() == RoleParam.TYPE_ENTER_SERVER) {
            KwaiReporter.reportGameServer();
        } else if (roleParam.getDataType() == RoleParam.TYPE_CREATE_ROLE) {
            KwaiReporter.onGameCreateRole(roleParam.getRoleName());
            GdtReporter.onCreateRole(activity, roleParam.getRoleName());
            TodayTopHelper.onCreateGameRole(activity, roleParam.getRoleId());
            UcSdkHelper.onCreateRole(activity);
        } else if (roleParam.getDataType() == RoleParam.TYPE_LEVEL_UP) {
            KwaiReporter.onGameUpgradeRole(roleParam.getRoleLevel());
            GdtReporter.onUpdateLevel(activity, roleParam.getRoleLevel());
            TodayTopHelper.onUpdateLevel(activity, roleParam.getRoleLevel());
            UcSdkHelper.onUpgradeLevel(activity, roleParam.getRoleLevel());
        }
        // Runs for every report, so the live room always gets the latest server and role name
        // together with the stored user id.
        LiveRoomManager.getInstance().setRoleInfo(roleParam.getServerName(), PrefsUtils.getUserId(activity),
                roleParam.getServerId(), roleParam.getRoleName());
    }

    /**
     * 官方渠道没有退出页，由游戏弹出自己的退出框
     */
    @Override
    public boolean exit(Activity activity) {
        // The exit is reported before returning false.
        UcSdkHelper.onExitApp(activity);
        return false;
    }

    @Override
    public void onResume(Activity activity) {
        // Resume and pause make matching start and end calls keyed by the Activity class name, so
        // each page started here is ended in onPause.
        KwaiReporter.onResume(activity);
        TodayTopHelper.onResume(activity);
        TalkingDataHelper.onPageStart(activity, activity.getClass().getName());
    }

    @Override
    public void onPause(Activity activity) {
        KwaiReporter.onPause(activity);
        TodayTopHelper.onPause(activity);
        TalkingDataHelper.onPageEnd(activity, activity.getClass().getName());
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the live room when the host Activity is destroyed.
        LiveRoomManager.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * No request code check is made here; every result reaches FloatBallManager.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 用户中心页面选择的文件
        FloatBallManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The launch-Activity hooks do nothing for this channel; all of its work runs in the host
     * lifecycle methods above.
     */
    @Override
    public void onLaunchCreate(Activity launchActivity) {
    }

    @Override
    public void onLaunchStart(Activity launchActivity) {
    }

    @Override
    public void onLaunchRestart(Activity launchActivity) {
    }

    @Override
    public void onLaunchResume(Activity launchActivity) {
    }

    @Override
    public void onLaunchPause(Activity launchActivity) {
    }

    @Override
    public void onLaunchStop(Activity launchActivity) {
    }

    @Override
    public void onLaunchDestroy(Activity launchActivity) {
    }

    @Override
    public void onLaunchNewIntent(Activity launchActivity, Intent intent) {
    }
}
