/*
 * Decides which login screen to show and completes a login. onCreate first replays a saved
 * "account,password" pair through LoginManager unless forceAccountLogin is set. A failure or a
 * missing pair falls through to showDefaultLoginPage, which picks WeChat, phone, quick login,
 * one-tap phone auth or registration from stored flags and saved accounts. Every successful path
 * ends in handleLoginResult, which stores the token and verification data and updates the saved
 * account list. It then adds a follow-up fragment, hands off to anti-addiction, or finishes and
 * starts LoginFlow. The static flags are shared with other classes: isShowing is true while this
 * activity is alive, and forceAccountLogin suppresses auto-login.
 */
package com.dorvolin.sdk.module.login.activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvolin.sdk.constant.AppConstants;
import com.dorvolin.sdk.base.view.BaseActivity;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.AndroidVersionUtils;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.module.antiaddction.AntiAddictionManager;
import com.dorvolin.sdk.module.login.GuestAccountHelper;
import com.dorvolin.sdk.module.login.LoginFlow;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.fragment.AccountRegisterFragment;
import com.dorvolin.sdk.module.login.fragment.DynamicLoginFragment;
import com.dorvolin.sdk.module.login.fragment.PhoneLoginFragment;
import com.dorvolin.sdk.module.login.fragment.QuickLoginFragment;
import com.dorvolin.sdk.module.login.fragment.SaveGuestAccountFragment;
import com.dorvolin.sdk.module.login.fragment.WechatLoginFragment;
import com.dorvolin.sdk.thirdsdk.PhoneNumberAuthManager;
import com.dorvolin.sdk.thirdsdk.TalkingDataHelper;
import com.dorvolin.sdk.thirdsdk.WechatManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录页面容器：先尝试用保存的账号自动登录，否则显示登录页
 */
public class PageContainerActivity extends BaseActivity {

    /**
     * When true, onCreate skips the saved-credential replay and goes straight to the login page;
     * handleLoginResult resets it to false after any successful login, so it only lasts until the
     * next success.
     */
    public static boolean forceAccountLogin = false;
    // 登录页显示中为 true
    public static boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any branch so the page counts as showing even while the auto-login request is
        // still pending; onDestroy clears it again.
        isShowing = true;
        // A touch outside the window must not close this activity, since finishing it here would
        // drop the login flow with no page shown.
        setFinishOnTouchOutside(false);

        // 跳过自动登录，直接显示登录页
        if (forceAccountLogin) {
            showDefaultLoginPage();
            return;
        }

        // 尝试用保存的账号自动登录（格式：账号,密码）
        String lastLogin = PrefsUtils.getAccountPair(this);
        if (!TextUtils.isEmpty(lastLogin)) {
            // The stored value is split on commas, so "alice,secret" yields two parts; a password
            // containing a comma gives three parts and is treated as if no login were saved.
            String[] parts = lastLogin.split(",");
            if (parts.length == 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                LoginManager.getInstance().login(this, parts[0], parts[1], new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        AccountInfo loginResp = (AccountInfo) response;
                        // The user name and password from the response are passed on, not the
                        // split parts, and isGuestLogin is false so the save-guest page is never
                        // shown here.
                        handleLoginResult(loginResp, loginResp.getUserName(), loginResp.getPassword(), false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showDefaultLoginPage();
                    }
                });
            } else {
                showDefaultLoginPage();
            }
        } else {
            showDefaultLoginPage();
        }
    }

    /**
     * 展示默认登录页面逻辑
     */
    private void showDefaultLoginPage() {
        // Both maps come from AccountStore; quick login is chosen further down when either of them
        // is non-empty.
        Map<String, String> accountMap = AccountStore.getSavedAccounts(this, false);
        Map<String, String> guestAccountMap = AccountStore.getGuestAccountMap(this);

        // A recovered guest account is only considered when neither saved nor guest accounts
        // exist, so existing entries are never replaced.
        if (accountMap.isEmpty() && guestAccountMap.isEmpty()) {
            // 恢复游客账号
            if (AndroidVersionUtils.getAndroidVersion(this) > 4) {
                String[] guestAccount = GuestAccountHelper.getInstance().getGuestAccount(getApplication());
                // A recovered entry must have exactly four fields; only the first two, account and
                // password, are used: they are added to the local map and persisted so later
                // launches find them without recovery.
                if (guestAccount != null && guestAccount.length == 4) {
                    accountMap = new LinkedHashMap<>();
                    accountMap.put(guestAccount[0], guestAccount[1]);
                    AccountStore.saveAccount(this, guestAccount[0], guestAccount[1]);
                }
            }
        }

        // 检查是否需要跳转到微信登录
        SharedPreferences prefs = PrefsUtils.getPrefs(this);
        boolean isShowWechat = prefs.getBoolean("is_show_wechat_login", false);
        boolean isShowPhone = prefs.getBoolean("is_show_phone_login", false);
        // Precedence: WeChat (only when the WeChat SDK is present) beats phone login, which beats
        // quick login; one-tap auth and registration are the fallback when no account is known at
        // all.
        if (isShowWechat && WechatManager.hasWechatSDK()) {
            showWechatLogin();
        } else if (isShowPhone) {
            showPhoneLogin();
        } else if (accountMap.size() > 0 || guestAccountMap.size() > 0) {
            QuickLoginFragment quickLoginFragment = new QuickLoginFragment();
            addFragment(quickLoginFragment, "quick_login_tag");
        } else {
            // 尝试一键登录
            if (PhoneNumberAuthManager.getInstance().isAuthAvailable()) {
                // One-tap authentication is asynchronous; the token it returns is exchanged for an
                // account by loginByToken, and a failure at either stage lands on the registration
                // page.
                PhoneNumberAuthManager.getInstance().requestLogin(this, new PhoneNumberAuthManager.OnPhoneNumAuthListener() {
                    @Override
                    public void onTokenReceived(String token) {
                        LoginManager.getInstance().loginByToken(PageContainerActivity.this, token, new RequestCallback() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                TalkingDataHelper.onEvent(PageContainerActivity.this, "授权登录");
                                AccountInfo loginResp = (AccountInfo) response;
                                handleLoginResult(loginResp, loginResp.getUserName(), loginResp.getPassword(), false);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                TalkingDataHelper.onEvent(PageContainerActivity.this, "授权登录");
                                showRegisterPage();
                            }
                        });
                    }

                    @Override
                    public void onAuthFailure(String errorCode, String errorMsg) {
                        // Error code 700000 finishes the activity without showing any page; 700001
                        // goes to registration without a toast, and every other code shows the
                        // failure toast first.
                        if ("700000".equals(errorCode)) {
                            finish();
                            return;
                        }
                        if (!"700001".equals(errorCode)) {
                            ToastUtil.show(PageContainerActivity.this, ResUtil.getString(PageContainerActivity.this, "com_dorvolin_toast_onekey_login_fail"));
                        }
                        TalkingDataHelper.onEvent(PageContainerActivity.this, "其他登录");
                        showRegisterPage();
                    }
                });
            } else {
                showRegisterPage();
            }
        }
    }

    private void showPhoneLogin() {
        // Read from the application-wide prefs and passed as an argument so the phone page can
        // offer account login; quick register is always off when the page is opened from here.
        boolean isShowAccountLogin = PrefsUtils.getPrefs(getApplication()).getBoolean("is_show_account_login", false);

        PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_quick_register", false);
        bundle.putBoolean("show_account_login", isShowAccountLogin);
        phoneLoginFragment.setArguments(bundle);
        // The page is opened as the first page here, so its back control is hidden.
        phoneLoginFragment.setBackVisibility(View.GONE);
        addFragment(phoneLoginFragment, "phone_login_tag");
    }

    private void showWechatLogin() {
        WechatLoginFragment wechatLoginFragment = new WechatLoginFragment();
        addFragment(wechatLoginFragment, "wechat_login_tag");
    }

    private void showRegisterPage() {
        // The is_show_phone_reg_default flag picks the phone page over account registration; both
        // are added with back hidden because either one is the first page shown.
        boolean isShowPhoneRegDefault = PrefsUtils.getPrefs(this).getBoolean("is_show_phone_reg_default", false);
        if (isShowPhoneRegDefault) {
            PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
            phoneLoginFragment.setBackVisibility(View.GONE);
            addFragment(phoneLoginFragment, "phone_login_tag");
        } else {
            AccountRegisterFragment accountRegisterFragment = new AccountRegisterFragment();
            accountRegisterFragment.setBackVisibility(View.GONE);
            addFragment(accountRegisterFragment, "account_register_tag");
        }
    }

    /**
     * 处理登录成功后的统一逻辑
     *
     * @param loginResp    登录响应
     * @param userName    用户名
     * @param password    密码
     * @param isGuestLogin 是否是游客登录
     */
    public void handleLoginResult(AccountInfo loginResp, String userName, String password, boolean isGuestLogin) {
        // Clearing the flag means the next launch of this activity tries auto-login again.
        forceAccountLogin = false;

        // The token goes into RequestConfig before anything is stored, so later requests,
        // including those from the next fragment or LoginFlow, carry it.
        RequestConfig.token = loginResp.getToken();
        SharedPreferences prefs = PrefsUtils.getPrefs(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Only a bind state of exactly 1 is stored as true; any other value stores false.
        editor.putBoolean("bind_phone", loginResp.getBindPhoneState() == 1);
        editor.apply();
        PrefsUtils.saveVerifyInfo(this, loginResp.getAge(), loginResp.getUnderage(), loginResp.getIsVerified(), loginResp.getRemindState());

        if (!TextUtils.isEmpty(RequestConfig.token) && !TextUtils.isEmpty(userName)) {
            PrefsUtils.saveAccountToken(this, userName, RequestConfig.token);
        }
        // With a token but no password, as with token or one-tap logins, the token is kept for the
        // account; with a password the stored entry is removed first and, for the non-guest path,
        // written back below by saveAccount with the fresh password.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(loginResp.getToken())) {
            if (TextUtils.isEmpty(password)) {
                AccountStore.saveAccountToken(this, userName, loginResp.getToken());
            } else {
                AccountStore.removeSavedAccount(this, userName);
            }
        }

        if (!TextUtils.isEmpty(loginResp.getUserId())) {
            PrefsUtils.saveUserId(this, loginResp.getUserId());
        }

        // A guest login with both a name and a password saves the account and shows the save-guest
        // page; the early return skips the login-type checks and enterGame entirely.
        if (isGuestLogin) {
            //弹出保存游客账号页面
            if (!TextUtils.isEmpty(loginResp.getUserName()) && !TextUtils.isEmpty(loginResp.getPassword())) {
                AccountStore.saveAccount(this, loginResp.getUserName(), loginResp.getPassword());

                SaveGuestAccountFragment saveGuestAccountFragment = new SaveGuestAccountFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(SaveGuestAccountFragment.loginResponseKey, loginResp);
                saveGuestAccountFragment.setArguments(bundle);
                saveGuestAccountFragment.setShowSaveHint(false);
                addFragment(saveGuestAccountFragment, "save_guest_account_tag", false);
                return;
            }
        } else {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                AccountStore.saveAccount(this, userName, password);
            }
        }

        String loginType = loginResp.getLoginType();

        // Order of checks: the dynamic-login type wins over verification, only an unverified
        // account (isVerified 0) can be routed to anti-addiction, and everything else enters the
        // game.
        if (AppConstants.DYNAMIC_LOGIN_TYPE.equals(loginType)) {
            DynamicLoginFragment dynamicLoginFragment = new DynamicLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("login_response", loginResp);
            dynamicLoginFragment.setArguments(bundle);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            addFragment(dynamicLoginFragment, "dynamic_login_tag");
        } else if (loginResp.getIsVerified() == 0) {
            SharedPreferences sp = PrefsUtils.getPrefs(this);
            boolean isNeedVerified = sp.getBoolean("login_need_verified", false);
            boolean isNeedForce = sp.getBoolean("login_force_verified", false);
            boolean isNeedExperienceRemind = prefs.getBoolean("show_game_experience_remind", false);

            if (isNeedVerified) {
                // The response is parked in LoginFlow.pendingInfo before this activity finishes,
                // so it stays reachable afterwards; enterGame is not called on this path.
                LoginFlow.pendingInfo = loginResp;
                AntiAddictionManager.getInstance().show(this, isNeedForce, true, isNeedExperienceRemind, loginResp.getRemindState(), null);
                finish();
            } else {
                enterGame(loginResp);
            }
        } else {
            enterGame(loginResp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    private void enterGame(AccountInfo loginResp) {
        Application application = getApplication();
        // The Application is fetched before finish() so LoginFlow gets a context that outlives
        // this activity.
        finish();
        LoginFlow.getInstance().start(application, loginResp, false);
    }
}
