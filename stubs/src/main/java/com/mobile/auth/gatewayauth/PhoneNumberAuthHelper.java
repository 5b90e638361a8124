// Stand-in for the carrier phone-number sign-in SDK (gateway auth; not served by any registry):
// keeps what it is given and answers the env check, the auth page and the token through the
// TokenResultListener as TokenRet JSON, at once on the calling thread; contacts nothing.
// Codes: 600024 env supported, 600001 page shown, 600000 token, 600017 no/empty sdk info,
// 600023 the app's page layout failed to inflate, 700000 the user closed the page, 700001 the user
// chose another way; any other code set by a test is a failure.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhoneNumberAuthHelper {

    private static PhoneNumberAuthHelper instance;
    private static String envResult = "600024";
    private static String pageResult = "600000";

    public TokenResultListener listener;
    public String authSDKInfo;
    public int envCheckType;
    public AuthUIConfig uiConfig;
    public final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    public int loginTimeout;
    public int prefetchTimeout;
    public boolean pageShowing;
    /** The token given with the last 600000. */
    public String token;
    private final PnsReporter reporter = new PnsReporter();

    /** Test side: the env check's answer (600024 supported, or a failure code such as 600008). */
    public static void setEnvResult(String code) {
        envResult = code;
    }

    /** Test side: what the user does on the auth page: 600000 log in, 700000 close, 700001 switch, or a failure code. */
    public static void setPageResult(String code) {
        pageResult = code;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void checkEnvAvailable(int type) {
        envCheckType = type;
        if (TextUtils.isEmpty(authSDKInfo)) {
            answer(false, "600017", "AppID、Appkey解析失败", null);
        } else {
            answer("600024".equals(envResult), envResult, "600024".equals(envResult) ? "终端支持认证" : "终端环境检查失败", null);
        }
    }

    /**
     * Answers from the env check's code alone, at once, while the real SDK prefetches the number
     * over the mobile network within the given timeout.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        prefetchTimeout = timeout;
        if ("600024".equals(envResult)) {
            preLoginListener.onTokenSuccess("stand-in");
        } else {
            preLoginListener.onTokenFailed("stand-in", "预取号失败");
        }
    }

    public void getLoginToken(Context context, int timeout) {
        loginTimeout = timeout;
        if (TextUtils.isEmpty(authSDKInfo) || !"600024".equals(envResult)) {
            answer(false, TextUtils.isEmpty(authSDKInfo) ? "600017" : envResult, "获取token失败", null);
            return;
        }
        try {
            for (AuthRegisterXmlConfig config : xmlConfigs) {
                // The app's layouts are inflated with no parent and never shown, while the real
                // SDK places them on the auth page it launches.
                View view = LayoutInflater.from(context).inflate(config.layoutId, null);
                config.delegate.onViewCreated(view);
            }
        } catch (Exception e) {
            answer(false, "600023", "加载自定义控件异常", null);
            return;
        }
        pageShowing = true;
        answer(true, "600001", "唤起授权页成功", null);
        if ("600000".equals(pageResult)) {
            token = UUID.randomUUID().toString();
            answer(true, "600000", "获取token成功", token);
        } else if ("700000".equals(pageResult)) {
            answer(false, pageResult, "用户取消登录", null);
        } else if ("700001".equals(pageResult)) {
            answer(false, pageResult, "用户切换其他登录方式", null);
        } else {
            answer(false, pageResult, "获取token失败", null);
        }
    }

    /**
     * Has an empty body in this stub, while the real SDK hides the loading shown on its auth page
     * after the login button is pressed.
     */
    public void hideLoginLoading() {
    }

    /**
     * Only clears pageShowing here, while the real SDK closes the auth page it opened.
     */
    public void quitLoginPage() {
        pageShowing = false;
    }

    private void answer(boolean success, String code, String msg, String token) {
        if (listener == null) {
            return;
        }
        String ret;
        try {
            ret = new JSONObject().put("code", code).put("msg", msg).put("token", token == null ? "" : token).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (success) {
            listener.onTokenSuccess(ret);
        } else {
            listener.onTokenFailed(ret);
        }
    }
}
