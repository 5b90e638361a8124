/*
 * Covers the WeChat and one-key phone sign-in paths reached from PageContainerActivity. Before and
 * after every test, the PhoneNumberAuthHelper results and the WechatManager flag are reset, and
 * LoginFlow.listener records the user name of each completed login. For WeChat, the tests check
 * the auth Intent sent to the WeChat package and the login made from the returned code. For
 * one-key sign-in, they check the helper's configuration and the token login, and how each env and
 * page result decides whether the page closes, shows a toast or falls back to registration.
 */
package com.dorvolin.sdk.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.module.login.LoginFlow;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.login.fragment.AccountRegisterFragment;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.testing.SdkTestCase;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The WeChat and one-key phone sign-in SDKs behind the login page. */
public class LoginSdkTest extends SdkTestCase {

    private final List<String> logins = new ArrayList<>();

    @Before
    @After
    public void resetStandIns() throws Exception {
        // These env and page results are the defaults every test starts from. openWithAuth
        // overrides them for each case.
        PhoneNumberAuthHelper.setEnvResult("600024");
        PhoneNumberAuthHelper.setPageResult("600000");
        // hasWechatSDK is static and would otherwise carry over between tests.
        setStatic(WechatManager.class, "hasWechatSDK", false);
        // Collects user names in completion order, so tests can assert exactly which logins
        // happened.
        LoginFlow.listener = info -> logins.add(info.getUserName());
    }

    private void startSdk(String... config) throws Exception {
        useConfig(config);
        SdkManager.getInstance().init(app);
        // Waits for init's switch fetch; the presence of the live_switch key shows the switches
        // have been saved.
        waitFor("switches", () -> PrefsUtils.getPrefs(app).contains("live_switch"));
    }

    private PageContainerActivity open() {
        ShadowToast.reset();
        return Robolectric.buildActivity(PageContainerActivity.class).setup().get();
    }

    @Test
    public void wechatEntrySendsTheAuthRequestAndLogsInWithTheReturnedCode() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes WeChat look installed, and the
        // is_show_wechat_login switch makes the button appear.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        server.setSwitch("is_show_wechat_login", true);
        startSdk("sswlWechat=1", "sswlWechatAppId=wx1");
        ActivityController<PageContainerActivity> page = Robolectric.buildActivity(PageContainerActivity.class).setup();
        page.get().getTopFragment().getView().findViewById(ResUtil.getId(app, "btn_wechat_login")).performClick();
        // The auth request goes out as an Activity Intent to the WeChat package with scope
        // snsapi_userinfo.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        server.putWechatCode("c1", "w1");
        // Setting the static sBaseResp and then pausing and resuming the page imitates the return
        // from WeChat. Code c1 is exchanged for the login, whose user name is wx_ followed by the
        // server's w1.
        WechatManager.sBaseResp = resp;
        page.pause().resume();
        waitFor("login", () -> logins.size() == 1);
        assertEquals("[wx_w1]", logins.toString());
    }

    @Test
    public void wechatNeedsItsSwitchAndAppId() throws Exception {
        useConfig("sswlWechatAppId=wx1");
        // Without sswlWechat, authLogin stays false even with an app id. With the switch on but an
        // empty sAppId, neither the SDK nor authLogin becomes available.
        WechatManager.init(app);
        assertFalse(WechatManager.authLogin());
        useConfig("sswlWechat=1");
        WechatManager.sAppId = "";
        WechatManager.init(app);
        assertFalse(WechatManager.hasWechatSDK() || WechatManager.authLogin());
    }

    @Test
    public void oneKeyInitChecksTheDeviceAndRequestLoginLogsInWithTheToken() throws Exception {
        startSdk("sswlAliAuth=1", "sswlAliAuthSdkInfo=info");
        PhoneNumberAuthHelper helper = (PhoneNumberAuthHelper) field(PhoneNumberAuthManager.class, "authHelper").get(PhoneNumberAuthManager.getInstance());
        // init passes the configured SDK info to the helper, together with env check type 2 and a
        // 3000 ms prefetch timeout.
        assertEquals("info 2 3000", helper.authSDKInfo + " " + helper.envCheckType + " " + helper.prefetchTimeout);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo[] login = new AccountInfo[1];
        PhoneNumberAuthManager.getInstance().requestLogin(game, new PhoneNumberAuthManager.OnPhoneNumAuthListener() {
            @Override public void onAuthFailure(String code, String msg) { }
            @Override public void onTokenReceived(String token) {
                server.putOneKeyToken(token, "13700000000");
                LoginManager.getInstance().loginByToken(game, token, new RequestCallback() {
                    @Override public void onSuccess(BaseResponse response) { login[0] = (AccountInfo) response; }
                    @Override public void onFailure(int code, String msg) { }
                });
            }
        });
        // The first request uses the 快速登录 button text and a 5000 ms login timeout. By the time
        // requestLogin returns, pageShowing is false.
        assertEquals("快速登录 5000 false", helper.uiConfig.get("logBtnText") + " " + helper.loginTimeout + " " + helper.pageShowing);
        waitFor("one-key login", () -> login[0] != null);
        assertEquals("13700000000", login[0].getUserName());

        // With the SIM absent, the next request switches the button text to 授权登录 and still
        // delivers the helper's token.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        String[] again = new String[1];
        PhoneNumberAuthManager.getInstance().requestLogin(game, new PhoneNumberAuthManager.OnPhoneNumAuthListener() {
            @Override public void onAuthFailure(String code, String msg) { }
            @Override public void onTokenReceived(String token) { again[0] = token; }
        });
        assertEquals("授权登录", helper.uiConfig.get("logBtnText"));
        assertEquals(helper.token, again[0]);
    }

    private PageContainerActivity openWithAuth(String info, String envResult, String pageResult) throws Exception {
        PhoneNumberAuthHelper.setEnvResult(envResult);
        PhoneNumberAuthHelper.setPageResult(pageResult);
        PhoneNumberAuthManager.authSdkInfo = info;
        // Clearing the singleton makes getInstance build a fresh manager, so init runs again with
        // the new results and authSdkInfo.
        setStatic(PhoneNumberAuthManager.class, "instance", null);
        PhoneNumberAuthManager.getInstance().init(app);
        return open();
    }

    @Test
    public void oneKeyFailuresCloseTheLoginPageOrShowRegistration() throws Exception {
        useConfig("sswlAliAuth=1", "sswlAccountRegister=1");
        // Page result 700000 finishes the page. 700001 shows registration without a toast. 600011
        // shows registration along with the onekey_login_fail toast.
        assertTrue(openWithAuth("info", "600024", "700000").isFinishing());
        PageContainerActivity page = openWithAuth("info", "600024", "700001");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(page.getTopFragment() instanceof AccountRegisterFragment);
        page = openWithAuth("info", "600024", "600011");
        assertEquals(ResUtil.getString(app, "com_dorvolin_toast_onekey_login_fail"), ShadowToast.getTextOfLatestToast());
        assertTrue(page.getTopFragment() instanceof AccountRegisterFragment);

        // An empty SDK info or a different env result makes one-key unavailable. The page then
        // opens straight on registration with no toast.
        for (String[] unusable : new String[][]{{"", "600024"}, {"info", "600008"}}) {
            page = openWithAuth(unusable[0], unusable[1], "600000");
            assertFalse(PhoneNumberAuthManager.getInstance().isAuthAvailable());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(page.getTopFragment() instanceof AccountRegisterFragment);
        }
        // None of these failure paths may complete a login.
        assertTrue(logins.isEmpty());
    }
}
