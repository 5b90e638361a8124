/*
 * Sends the login page's login and register requests and routes their replies. A first attempt
 * goes through send. A STATE_NEED_SLIDE_VERIFY failure opens SlideVerifyFragment with the user
 * name, password and scene. loginWithVerify and registerWithVerify repeat the request with the
 * scene added, for use after verification. Every success ends in handleResult, which reports
 * registrations, stores guest accounts and hands control to PageContainerActivity.
 */
package com.dorvolin.sdk.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.login.fragment.SlideVerifyFragment;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.GdtReporter;
import com.dorvolin.sdk.thirdsdk.KwaiReporter;
import com.dorvolin.sdk.thirdsdk.TodayTopHelper;
import com.dorvolin.sdk.thirdsdk.UcSdkHelper;
import com.dorvolin.sdk.util.AccountStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页的账号登录与注册。服务器要求滑动验证时先打开 SlideVerifyFragment，验证通过后带上 scene 再发一次；
 * 成功的结果交给 PageContainerActivity.handleLoginResult
 */
public class AccountLoginApi {

    /**
     * 服务器要求先完成滑动验证时回复的 state
     */
    public static final int STATE_NEED_SLIDE_VERIFY = 2;

    /**
     * @param scene 需要滑动验证时交给验证页的场景，如 "nc_login_h5"
     */
    public static void login(BaseFragment fragment, String userName, String pwd, String scene) {
        // The scene is not sent on this first attempt; it is passed on only if verification is
        // required.
        send(fragment, UrlConstants.LOGIN, userName, pwd, scene);
    }

    /**
     * 账号注册，账号密码为空时是快速注册；需要滑动验证时同登录，验证页按场景 "nc_register_h5" 再注册
     */
    public static void register(BaseFragment fragment, String userName, String pwd) {
        // Registration always uses the fixed register scene, unlike login, where the caller
        // chooses the scene.
        send(fragment, UrlConstants.REGISTER, userName, pwd, "nc_register_h5");
    }

    private static void send(final BaseFragment fragment, final String path, final String userName, final String pwd, final String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("password", pwd);
        new HttpRequest(fragment.getActivity(), new RequestConfig(UrlConstants.BASE_URL + path, params), new ModelCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // isRegister is derived from the path, so one send serves both flows. The cast
                // holds because the reply is built with AccountInfo::new.
                handleResult(fragment.getActivity(), (AccountInfo) response, userName, pwd, UrlConstants.REGISTER.equals(path));
            }

            @Override
            public void onFailure(int code, String msg) {
                // Other failure codes are not handled here. A detached fragment with a null
                // activity also skips the verification page.
                if (code == STATE_NEED_SLIDE_VERIFY && fragment.getActivity() != null) {
                    SlideVerifyFragment slideVerifyFragment = new SlideVerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", userName);
                    bundle.putString("pwd", pwd);
                    bundle.putString("scene", scene);
                    slideVerifyFragment.setArguments(bundle);
                    fragment.addFragment(slideVerifyFragment, "slide_verify_tag");
                }
            }
        }, AccountInfo::new)).execute();
    }

    /**
     * 滑动验证通过后的登录
     */
    public static void loginWithVerify(final Activity activity, final String userName, final String pwd, String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("password", pwd);
        params.put("scene", scene);
        new HttpRequest(activity, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.LOGIN, params), new ModelCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                handleResult(activity, (AccountInfo) response, userName, pwd, false);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }, AccountInfo::new)).execute();
    }

    /**
     * 滑动验证通过后的注册。账号为空时是快速注册：服务器生成游客账号和密码，按游客登录处理
     */
    public static void registerWithVerify(final Activity activity, final String userName, final String pwd, String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("password", pwd);
        params.put("scene", scene);
        new HttpRequest(activity, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.REGISTER, params), new ModelCallback(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Passes isRegister true, so an empty userName is treated as a quick guest
                // registration in handleResult.
                handleResult(activity, (AccountInfo) response, userName, pwd, true);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }, AccountInfo::new)).execute();
    }

    private static void handleResult(Activity activity, AccountInfo accountInfo, String userName, String pwd, boolean isRegister) {
        // A null or finishing activity drops the result: nothing is reported or saved. Otherwise
        // the activity must be a PageContainerActivity, or the final cast throws
        // ClassCastException.
        if (activity != null && !activity.isFinishing()) {
            // For example, register("", "") gives isGuestLogin true and register("abc", "123")
            // gives false. A login is never a guest login, even with an empty name.
            boolean isGuestLogin = isRegister && TextUtils.isEmpty(userName);
            if (isRegister) {
                String way = isGuestLogin ? TodayTopHelper.GUEST_ACCOUNT : TodayTopHelper.NORMAL_ACCOUNT;
                GdtReporter.onRegister(activity, accountInfo.getUserId(), way, true);
                KwaiReporter.onRegister();
                TodayTopHelper.onRegister(activity, way, true);
                UcSdkHelper.onRegister(activity, way, true);
            }
            // For guests, the server-created name and password replace the empty inputs, so both
            // stores and handleLoginResult receive the real credentials.
            if (isGuestLogin) {
                userName = accountInfo.getUserName();
                pwd = accountInfo.getPassword();
                // 保留游客账号：本机换游戏或重装后还能找回
                GuestAccountHelper.getInstance().saveGuestAccount(activity.getApplication(), userName, pwd, accountInfo.getUserId());
                AccountStore.saveGuestAccount(activity, userName, pwd);
            }
            ((PageContainerActivity) activity).handleLoginResult(accountInfo, userName, pwd, isGuestLogin);
        }
    }
}
