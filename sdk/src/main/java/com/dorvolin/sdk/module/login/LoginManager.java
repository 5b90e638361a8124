/*
 * Sends every login-related request the SDK makes. Each method puts its fields into a fresh map,
 * joins BASE_URL with one endpoint constant and wraps the caller's callback in a ModelCallback. It
 * then executes the request right away. The constructor reference given to ModelCallback picks the
 * model type, and callers cast the success response to it. Only reportUpdate turns off the loading
 * dialog and the error toast. No state is kept apart from the singleton.
 */
package com.dorvolin.sdk.module.login;

import android.content.Context;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.ResetPwdResponse;
import com.dorvolin.sdk.net.model.ServiceInfo;
import com.dorvolin.sdk.net.model.VercodeResponse;
import com.dorvolin.sdk.net.request.RequestConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关的请求：各种登录方式、验证码、找回密码、客服信息、更新上报
 */
public class LoginManager {

    /**
     * Lazily built singleton, guarded by double-checked locking on the class.
     */
    private static volatile LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 用保存的账号密码自动登录
     */
    public void login(Context context, String userName, String password, RequestCallback callback) {
        // Sends the same request as accountLogin. Saved credentials take the same path as typed
        // ones.
        accountLogin(context, userName, password, callback);
    }

    /**
     * 一键登录：用运营商给的 token 换账号
     */
    public void loginByToken(Context context, String accessToken, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        // The token from the carrier goes up as access_token, and the result is an AccountInfo
        // like any other login.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.ONE_KEY_LOGIN, params), new ModelCallback(callback, AccountInfo::new)).execute();
    }

    /**
     * 账号密码登录
     */
    public void accountLogin(Context context, String userName, String password, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("password", password);
        // user_name and password are sent exactly as given. Trimming and validation are the
        // caller's job.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.LOGIN, params), new ModelCallback(callback, AccountInfo::new)).execute();
    }

    /**
     * 微信授权码登录
     */
    public void wechatLogin(Context context, String code, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // Only the authorization code is sent. WechatLoginFragment gets it from the WeChat auth
        // response.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.WECHAT_LOGIN, params), new ModelCallback(callback, AccountInfo::new)).execute();
    }

    /**
     * 实名认证
     */
    public void realNameVerify(Context context, String realName, String idNumber, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        // Verification returns a plain BaseResponse, so the caller gets no account data from it.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.REAL_NAME, params), new ModelCallback(callback, BaseResponse::new)).execute();
    }

    /**
     * 用上次登录保存的会话 token 登录
     */
    public void tokenLogin(Context context, String userName, String token, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("token", token);
        // Needs both the user name and the token saved at the last login. The result is a full
        // AccountInfo.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.TOKEN_LOGIN, params), new ModelCallback(callback, AccountInfo::new)).execute();
    }

    /**
     * 手机号 + 短信验证码登录
     */
    public void phoneLogin(Context context, String phone, String code, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // The code must come from sendVercode with the phone_login purpose for the same phone.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.PHONE_LOGIN, params), new ModelCallback(callback, AccountInfo::new)).execute();
    }

    /**
     * 找回密码的验证码
     */
    public void sendVercode(Context context, String phone, RequestCallback callback) {
        // The short form always uses reset_pwd, so phone login calls the four-argument version
        // with phone_login.
        sendVercode(context, phone, "reset_pwd", callback);
    }

    /**
     * @param type 验证码用途，如 "phone_login"、"reset_pwd"
     */
    public void sendVercode(Context context, String phone, String type, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        // The purpose in type ties the code to one later request; resetPwd and phoneLogin each
        // expect their own.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.SEND_VERCODE, params), new ModelCallback(callback, VercodeResponse::new)).execute();
    }

    public void resetPwd(Context context, String phone, String code, String newPassword, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", newPassword);
        // The new password goes up together with the reset_pwd code, and the response is a
        // ResetPwdResponse.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.RESET_PWD, params), new ModelCallback(callback, ResetPwdResponse::new)).execute();
    }

    public void getServiceInfo(Context context, RequestCallback callback) {
        // Passes null in place of a parameter map because this request sends no fields.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.SERVICE_INFO, null), new ModelCallback(callback, ServiceInfo::new)).execute();
    }

    /**
     * 更新弹窗的选择上报
     *
     * @param action "update" 或 "cancel"
     */
    public void reportUpdate(Context context, String sdkId, String action, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sdk_id", sdkId);
        params.put("action", action);
        // Runs silently, with no loading dialog and no error toast, so the user's choice is
        // reported without interrupting them.
        new HttpRequest(context, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.REPORT_UPDATE, params), new ModelCallback(callback, BaseResponse::new))
                .setShowLoading(false).setShowErrorToast(false).execute();
    }
}
