/*
 * Runs phone-number login through PhoneNumberAuthHelper from a single shared instance. init
 * creates the helper with one TokenResultListener and starts an environment check. When that check
 * reports support, the listener prefetches the number; when a token arrives, the listener hands it
 * to the caller's callback and closes the page. requestLogin stores the callback, picks one of
 * three page styles and opens the page. Failures go through notifyFailure, which clears
 * authAvailable so later requests fail at once. init must run before requestLogin; otherwise the
 * helper stays null and the request reports code 404.
 */
package com.dorvolin.sdk.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.EnvironmentUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ProtocolUtil;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 文件说明：阿里PhoneNumberAuth
 */
public class PhoneNumberAuthManager {

    private final static String TAG = "pnauth_AliPhoneNumberAuthManager";

    /**
     * onAuthFailure receives either the code and message the SDK returned, or the fixed code "404"
     * when authentication is unavailable or no helper exists. onTokenReceived receives the token
     * from a code 600000 result.
     */
    public interface OnPhoneNumAuthListener {

        /**
         * 授权底层失败，app中有其他逻辑，需要向外回调接口
         */
        void onAuthFailure(String code, String msg);

        /**
         * 获取token
         */
        void onTokenReceived(String token);
    }


    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private volatile static PhoneNumberAuthManager instance = null;
    /**
     * Stays null if init was never called, the config turns the feature off, or creation threw.
     * The configure and fetch methods then report code 404 instead of using it.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * The listener set up in init. A token or a failure detaches it, so each request attaches it
     * again.
     */
    private TokenResultListener tokenListener;

    /**
     * Overwritten by each requestLogin call, so results from the shared listener and notifyFailure
     * go to whoever requested last.
     */
    private OnPhoneNumAuthListener callback;

    /**
     * Copied from the config flag in init and read only there.
     */
    private boolean sdkReady = false;
    /**
     * Starts true, so requestLogin before init gets as far as a configure step and fails there on
     * the null helper. init (when disabled or on error) and every notifyFailure set it false. Only
     * a code 600024 result sets it true again.
     */
    private boolean authAvailable = true;

    /**
     * 阿里认证管家信息
     */
    public static String authSdkInfo;

    private PhoneNumberAuthManager() {
    }

    /**
     * The unlocked first check keeps later calls cheap. The second check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static PhoneNumberAuthManager getInstance() {
        if (instance == null) {
            synchronized (PhoneNumberAuthManager.class) {
                if (instance == null) {
                    instance = new PhoneNumberAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without a verdict on support. The verdict arrives through the listener callbacks,
     * which set or clear authAvailable.
     */
    public void init(final Context context) {
        sdkReady = ConfigUtils.isAliAuthEnabled(context);
        if (sdkReady) {
            try {
                // 创建授权实例,设置秘钥
                authHelper = PhoneNumberAuthHelper.getInstance(context, tokenListener = new TokenResultListener() {
                    @Override
                    public void onTokenSuccess(String s) {
                        LogUtil.i(TAG, "onTokenSuccess：" + s);
                        try {
                            final TokenRet ret = TokenRet.fromJson(s);
                            // The handler logs this code as the terminal supporting
                            // authentication. It turns authAvailable back on and starts a prefetch
                            // with timeout 3000.
                            if ("600024".equals(ret.getCode())) {
                                LogUtil.i(TAG, "终端支持认证：" + s);
                                authAvailable = true;
                                prefetchNumber(3000);
                            }
                            if ("600001".equals(ret.getCode())) {
                                //唤起授权页成功：
                                LogUtil.i(TAG, "唤起授权页成功：" + s);
                            }
                            if ("600002".equals(ret.getCode())) {
                                //唤起授权页失败：
                                LogUtil.e(TAG, "唤起授权页失败：" + s);
                            }
                            // On this code the token goes to the current callback, then the
                            // loading view and page close and the listener is detached. The next
                            // request reattaches it in fetchLoginToken.
                            if ("600000".equals(ret.getCode())) {
                                //获取token成功：
                                LogUtil.i(TAG, "获取token成功：" + s);
                                //执行回调操作
                                if (callback != null) {
                                    callback.onTokenReceived(ret.getToken());
                                }
                                authHelper.hideLoginLoading();
                                authHelper.quitLoginPage();
                                authHelper.setAuthListener(null);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }

                    @Override
                    public void onTokenFailed(String s) {
                        LogUtil.e(TAG, "onTokenFailed：" + s);
                        try {
                            TokenRet tokenRet = TokenRet.fromJson(s);
                            // Passes the SDK's own code and message, so the callback sees the real
                            // failure code rather than 404.
                            notifyFailure(tokenRet.getCode(), tokenRet.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the listener is detached even when the result could
                        // not be parsed.
                        authHelper.setAuthListener(null);
                    }
                });
                authHelper.getReporter().setLoggerEnable(ConfigUtils.isLogEnabled(context));
                authHelper.setAuthSDKInfo(authSdkInfo);
                // 检查终端是否支持号码认证
                authHelper.checkEnvAvailable(2);
            } catch (Throwable e) {
                e.printStackTrace();
                authAvailable = false;
            }
        } else {
            authAvailable = false;
        }
    }

    /**
     * Because authAvailable starts true and changes only through init and the listener, a true
     * value right after init does not mean the environment check has passed yet.
     */
    public boolean isAuthAvailable() {
        return authAvailable;
    }

    /**
     * The callback is stored first so that failures reported during this call and later listener
     * results both reach it. When authentication is unavailable, the listener is detached before
     * code 404 is reported.
     */
    public void requestLogin(final Activity activity, OnPhoneNumAuthListener callback) {
        this.callback = callback;
        //设置AuthUIConfig
        if (authAvailable) {
            // Uses the one-key page when supported. Otherwise it uses the background-image page if
            // drawable com_dorvolin_bg exists (id > 0), and the default page if it does not.
            if (EnvironmentUtil.isOneKeySupported()) {
                //配置一键登录页ui
                configureOneKeyUi(activity);
            } else {
                if (ResUtil.getDrawableId(activity, "com_dorvolin_bg") > 0) {
                    //配置了背景图
                    configureBgUi(activity);
                } else {
                    //未配置背景图
                    configureDefaultUi(activity);
                }
            }
            //拉起授权登录页
            fetchLoginToken(activity);
        } else {
            if (null != authHelper) {
                authHelper.setAuthListener(null);
            }
            //无法使用时通知
            notifyFailure("404", "环境检查失败，请使用其他登录方式");
        }
    }

    /**
     * 通知失败
     *
     * @param errCode 错误码
     */
    private void notifyFailure(String errCode, String msg) {
        // Clearing the flag here makes each later requestLogin fail at once until a code 600024
        // result arrives. The page closes before the callback runs. A null or empty code skips the
        // callback entirely, so that failure is visible only as the closed page.
        authAvailable = false;
        if (null != authHelper) {
            authHelper.quitLoginPage();
            authHelper.hideLoginLoading();
        }
        if (!TextUtils.isEmpty(errCode)) {
            if (null != callback) {
                callback.onAuthFailure(errCode, msg);
            } else {
                LogUtil.e(TAG, "OnPhoneNumAuthListener == null");
            }
        }
    }

    /**
     * 预取号
     */
    private void prefetchNumber(int timeout) {
        // The prefetch outcome is only logged and never reaches the callback. Without a helper the
        // call does nothing.
        LogUtil.i(TAG, "预取号");
        if (null != authHelper) {
            authHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {

                @Override
                public void onTokenSuccess(String s) {
                    LogUtil.i(TAG, "预取号成功: " + s);
                }

                @Override
                public void onTokenFailed(String s, String s1) {
                    LogUtil.e(TAG, "预取号失败：s = " + s + ", " + s1);
                }
            });
        }
    }

    private void fetchLoginToken(Context context) {
        LogUtil.i(TAG, "拉取手机号授权页");
        if (null == authHelper) {
            notifyFailure("404", "UI配置失败,请使用其他登录方式");
            return;
        }
        // Reattaching is required because a previous success or failure set the listener to null;
        // without it the token result would reach no handler.
        authHelper.setAuthListener(tokenListener);
        authHelper.getLoginToken(context, 5000);
    }

    /**
     * 配置默认登录界面(未配置背景图)
     */
    private void configureDefaultUi(Context context) {
        // Each configure method starts with this same guard, which reports 404 and skips
        // configuration when init left no helper.
        if (null == authHelper) {
            notifyFailure("404", "UI配置失败,请使用其他登录方式");
            return;
        }
        // Removes whatever an earlier request registered before adding this page's top layout, so
        // repeated requests or a switch between page styles do not keep an older layout.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResUtil.getLayoutId(context, "com_dorvolin_layout_top"), new AbstractPnsViewDelegate() {
                    // The empty onViewCreated means the top layout is shown as inflated, with no
                    // click handling or data bound to it.
                    @Override
                    public void onViewCreated(View view) {
                    }
                })
                .build()
        );
        // Sizes and offsets are passed as bare numbers in the builder's units. The privacy link
        // wraps the localized term name in 《》 and points to ProtocolUtil's privacy URL. The page
        // shows as a 335 by 258 dialog rather than at the bottom.
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setNavHidden(true)//true否，不显示导航栏
                .setSloganHidden(true)//true否，不显示slogan
                .setNavColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_orange_f3931e")))
                .setWebNavColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_orange_f3931e")))
                .setLogoWidth(34)
                .setLogoHeight(46)
                .setLogoImgPath("com_dorvolin_icon_phone_big")
                .setLogoOffsetY(10)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumberSize(18)
                .setNumberColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_gray_727272")))
                .setNumFieldOffsetY(60)
                .setCheckedImgPath("com_dorvolin_checkable_user_agreement")
                .setCheckBoxHeight(13)
                .setCheckBoxWidth(13)
                .setAppPrivacyOne("《" + ResUtil.getString(context, "com_dorvolin_term_detail") + "》", ProtocolUtil.getPrivacyUrl(context))
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                .setPrivacyOffsetY_B(10)
                .setPageBackgroundPath("com_dorvolin_round_rectangle_white_bg")//设置页面背景图片
                .setLogBtnWidth(150)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnHeight(35)
                .setLogBtnOffsetY(90)
                .setLogBtnText("授权登录")
                .setLogBtnBackgroundPath("com_dorvolin_round_rectangle_red")
                .setSwitchAccText("其他登录方式")
                .setSwitchAccTextSize(12)
                .setSwitchOffsetY(136)
                .setDialogWidth(335)
                .setDialogHeight(258)
                .setDialogBottom(false)
                .setStatusBarHidden(true)
                .setAuthPageActIn("com_dorvolin_in_anim", "com_dorvolin_out_anim")
                .setAuthPageActOut("com_dorvolin_in_anim", "com_dorvolin_out_anim")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPrivacyState(true)
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .create();
        // Applied before fetchLoginToken opens the page, which is why requestLogin configures
        // first and fetches second.
        authHelper.setAuthUIConfig(config);
    }

    /**
     * 配置默认登录界面（配置了背景图）
     */
    private void configureBgUi(Context context) {
        if (null == authHelper) {
            notifyFailure("404", "UI配置失败,请使用其他登录方式");
            return;
        }
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                        .setLayout(ResUtil.getLayoutId(context, "com_dorvolin_layout_top"), new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                            }
                        })
                        .build()
        );
        // Same layout as configureDefaultUi, but with a 60 x 60 logo and different number size and
        // colours. It also uses com_dorvolin_bg, the drawable that requestLogin checked for, as the
        // page background.
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setNavHidden(true)//true否，不显示导航栏
                .setSloganHidden(true)//true否，不显示slogan
                .setNavColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_orange_f3931e")))
                .setWebNavColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_orange_f3931e")))
                .setLogoWidth(60)
                .setLogoHeight(60)
                .setLogoImgPath("com_dorvolin_icon_phone_big")
                .setLogoOffsetY(10)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumberSize(12)
                .setNumberColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_gray_text")))
                .setNumFieldOffsetY(60)
                .setCheckedImgPath("com_dorvolin_icon_checked")
                .setUncheckedImgPath("com_dorvolin_icon_not_checked")
                .setCheckBoxHeight(13)
                .setCheckBoxWidth(13)
                .setAppPrivacyOne("《" + ResUtil.getString(context, "com_dorvolin_term_detail") + "》", ProtocolUtil.getPrivacyUrl(context))
                .setAppPrivacyColor(Color.GRAY, context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_orange_text2")))
                .setPrivacyOffsetY_B(10)
                .setPageBackgroundPath("com_dorvolin_bg")//设置页面背景图片
                .setLogBtnWidth(150)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnHeight(35)
                .setLogBtnOffsetY(90)
                .setLogBtnText("授权登录")
                .setLogBtnBackgroundPath("com_dorvolin_btn_bg_short")
                .setSwitchAccText("其他登录方式")
                .setSwitchAccTextColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_orange_text")))
                .setSwitchAccTextSize(12)
                .setSwitchOffsetY(136)
                .setDialogWidth(335)
                .setDialogHeight(258)
                .setDialogBottom(false)
                .setStatusBarHidden(true)
                .setAuthPageActIn("com_dorvolin_in_anim", "com_dorvolin_out_anim")
                .setAuthPageActOut("com_dorvolin_in_anim", "com_dorvolin_out_anim")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPrivacyState(true)
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .create();
        authHelper.setAuthUIConfig(config);
    }

    /**
     * 配置一键登录界面
     */
    private void configureOneKeyUi(Context context) {
        if (null == authHelper) {
            notifyFailure("404", "UI配置失败,请使用其他登录方式");
            return;
        }
        authHelper.removeAuthRegisterXmlConfig();
        // Registers com_dorvolin_layout_one_key_top in place of the top layout the other two pages
        // share.
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResUtil.getLayoutId(context, "com_dorvolin_layout_one_key_top"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                    }
                })
                .build()
        );
        // Differs from the other two pages in its colour resources, a 55 by 55 logo, a 12 by 12
        // checkbox, the number field at offset 66, a wider 176 button with its own text and
        // background, and the switch link at 134.
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setNavHidden(true)//true否，不显示导航栏
                .setSloganHidden(true)//true否，不显示slogan
                .setNavColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_protocol")))
                .setWebNavColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_protocol")))
                .setLogoWidth(55)
                .setLogoHeight(55)
                .setLogoImgPath("com_dorvolin_icon_phone_big")
                .setLogoOffsetY(10)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumberSize(12)
                .setNumberColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_gray_727272")))
                .setNumFieldOffsetY(66)
                .setCheckedImgPath("com_dorvolin_checkable_user_agreement")
                .setCheckBoxHeight(12)
                .setCheckBoxWidth(12)
                .setAppPrivacyOne("《" + ResUtil.getString(context, "com_dorvolin_term_detail") + "》", ProtocolUtil.getPrivacyUrl(context))
                .setAppPrivacyColor(Color.GRAY, context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_protocol")))
                .setPrivacyOffsetY_B(10)
                .setPageBackgroundPath("com_dorvolin_bg_no_line")//设置页面背景图片
                .setLogBtnWidth(176)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnHeight(32)
                .setLogBtnOffsetY(90)
                .setLogBtnText("快速登录")
                .setLogBtnBackgroundPath("com_dorvolin_bg_btn1")
                .setSwitchAccText("切换其他登录方式")
                .setSwitchAccTextSize(12)
                .setSwitchAccTextColor(context.getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_color_text_blue")))
                .setSwitchOffsetY(134)
                .setDialogWidth(335)
                .setDialogHeight(258)
                .setDialogBottom(false)
                .setStatusBarHidden(true)
                .setAuthPageActIn("com_dorvolin_in_anim", "com_dorvolin_out_anim")
                .setAuthPageActOut("com_dorvolin_in_anim", "com_dorvolin_out_anim")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPrivacyState(true)
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .create();
        authHelper.setAuthUIConfig(config);
    }

}
