/*
 * Runs each login page's main path end to end against the test server: open the page, act through
 * its views, then check which fragment is on top, what the server received, what was saved in
 * preferences and which logins LoginFlow reported. Tests share the base's helpers and state set up
 * in setUpLogin, and several reopen the page within one test, so later steps see the preferences
 * and server accounts earlier steps left behind.
 */
package com.dorvolin.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.module.common.fragment.WebViewFragment;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.login.fragment.AccountLoginFragment;
import com.dorvolin.sdk.module.login.fragment.AccountRegisterFragment;
import com.dorvolin.sdk.module.login.fragment.DynamicLoginFragment;
import com.dorvolin.sdk.module.login.fragment.PhoneLoginFragment;
import com.dorvolin.sdk.module.login.fragment.QuickLoginFragment;
import com.dorvolin.sdk.module.login.fragment.RetrievePwdFragment;
import com.dorvolin.sdk.module.login.fragment.SaveGuestAccountFragment;
import com.dorvolin.sdk.module.login.fragment.UserAgreementFragment;
import com.dorvolin.sdk.module.login.fragment.WechatLoginFragment;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.PhoneNumberAuthManager;
import com.dorvolin.sdk.thirdsdk.WechatManager;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.widget.dialog.CustomerServiceDialog;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The login pages' main flows, each driven through the pages' own views. */
public class LoginPagesTest extends LoginPageTestCase {

    @Test
    public void openingLogsInWithTheSavedPairElseShowsThePageTheSwitchesChoose() throws Exception {
        open();
        // With no switches set the first page is account registration.
        assertTrue(top() instanceof AccountRegisterFragment);
        switchOn("is_show_phone_reg_default");
        // The is_show_phone_reg_default flag alone moves the default to phone login.
        assertTrue(open().getTopFragment() instanceof PhoneLoginFragment);

        useConfig("sswlAliAuth=1");
        PhoneNumberAuthManager.authSdkInfo = "info";
        PhoneNumberAuthManager.getInstance().init(app);
        synchronized (server) { // holds the server until the carrier's token is known to it
            open();
            server.putOneKeyToken(PhoneNumberAuthHelper.getInstance(app, null).token, "13700137000");
        }
        // One-key phone auth logs in as the number the server matched to the carrier's token, with
        // no input on the page.
        assertEquals("13700137000", waitLogin(1).getUserName());

        server.addAccount("player1", "secret1", null);
        PrefsUtils.saveAccountPair(app, "player1", "secret1");
        open();
        // A saved name and password pair logs in on opening and the page closes itself.
        assertEquals("player1", waitLogin(2).getUserName());
        assertTrue(page.isFinishing());

        PageContainerActivity.forceAccountLogin = true;
        // forceAccountLogin skips the automatic login even though the pair is still saved, and
        // shows the quick page.
        assertTrue(open().getTopFragment() instanceof QuickLoginFragment);
        switchOn("is_show_phone_login");
        assertTrue(open().getTopFragment() instanceof PhoneLoginFragment);
        useConfig("sswlWechat=1");
        WechatManager.sAppId = "wx1";
        WechatManager.init(app);
        switchOn("is_show_wechat_login");
        // Each switch turned on wins over the last: phone login over quick, then WeChat over
        // phone.
        assertTrue(open().getTopFragment() instanceof WechatLoginFragment);
        // Still two, so none of the forced-open pages logged in by itself.
        assertEquals(2, logins.size());
    }

    @Test
    public void accountLoginFillsFromTheDropDownTogglesThePasswordAndLogsIn() {
        server.addAccount("player1", "secret1", null);
        AccountStore.saveAccount(app, "player1", "secret1");
        open();
        click("tv_go_account_login");
        waitTop(AccountLoginFragment.class);
        click("iv_more");
        // Row 0 picked by its name, not its delete icon, fills both fields.
        pick(accountList(), 0, false);
        assertEquals("player1", text("et_account"));
        assertEquals("secret1", text("et_pwd"));

        EditText pwd = view("et_pwd");
        // Two pixels left of the right padding edge, inside the padding where the toggle responds;
        // each ACTION_UP there flips between shown and masked text.
        int eye = pwd.getWidth() - pwd.getPaddingRight() - 2;
        touch(pwd, MotionEvent.ACTION_UP, eye, 10);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        touch(pwd, MotionEvent.ACTION_UP, eye, 10);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Logs in with the filled pair.
        click("btn_login");
        assertEquals("player1", waitLogin(1).getUserName());
    }

    @Test
    public void quickRegisterShowsTheGuestPageForFiveSecondsAndKeepsTheGuest() {
        open();
        click("tv_quick_register");
        waitTop(SaveGuestAccountFragment.class);
        String[] guest = GuestAccountHelper.getInstance().getGuestAccount(app);
        // The page shows the guest name, ending with the name the helper generated, and the
        // password is already kept in the guest map.
        assertTrue(text("tv_account").endsWith(guest[0]));
        assertEquals(guest[1], AccountStore.getGuestAccountMap(app).get(guest[0]));
        // At 4 s nothing is reported; the login arrives once the fifth second has passed.
        idleFor(4000);
        assertTrue(logins.isEmpty());
        idleFor(1000);
        assertEquals(guest[0], waitLogin(1).getUserName());
        // The page closes after entering.
        assertTrue(page.isFinishing());
    }

    @Test
    public void phoneLoginCountsDownAndLogsInOnceTheTermsAreAccepted() {
        switchOn("is_show_phone_login");
        open();
        String code = sendCode(PHONE);
        // During the countdown the send button is disabled; after one second it reads "59s".
        assertFalse(view("tv_send_vercode").isEnabled());
        idleFor(1000);
        assertEquals("59s", text("tv_send_vercode"));

        type("et_vercode", code);
        click("btn_login");
        // Logging in first shows the terms page, and nothing is reported until they are confirmed.
        waitTop(UserAgreementFragment.class);
        assertTrue(logins.isEmpty());
        click("btn_confirm");
        assertEquals(PHONE, waitLogin(1).getUserName());
        // Confirming stores the acceptance flag.
        assertTrue(PrefsUtils.getPrefs(app).getBoolean("is_check_protocol", false));
    }

    @Test
    public void quickLoginEntersByPasswordOrByToken() {
        server.addAccount("player1", "secret1", null);
        server.addAccount("player2", "secret2", null);
        // player2 is saved only with a token from a real session, while player1 is saved with a
        // password.
        AccountStore.saveAccountToken(app, "player2", session("player2", "secret2").getToken());
        AccountStore.saveAccount(app, "player1", "secret1");
        open();
        assertEquals("player1", text("et_account"));
        click("btn_enter_game");
        // The quick page fills the last saved password account and enters with it.
        assertEquals("player1", waitLogin(1).getUserName());

        PageContainerActivity.forceAccountLogin = true;
        open();
        click("et_account");
        // Row 1 is player2, the token-only account.
        pick(accountList(), 1, false);
        assertEquals("player2", text("et_account"));
        click("btn_enter_game");
        assertEquals("player2", waitLogin(2).getUserName());
        // Exactly one token login was sent, for player2; player1 went through the password login.
        assertEquals(1, server.getRequests("user/token_login").size());
    }

    @Test
    public void retrievePasswordResetsItAndOffersCustomerService() {
        server.addAccount("player1", "secret1", PHONE);
        // A service URL and no QR image make the service entry open a web page.
        server.setServiceInfo("http://127.0.0.1/help", "");
        open();
        click("tv_go_account_login");
        waitTop(AccountLoginFragment.class);
        click("tv_go_retrieve_pwd");
        waitTop(RetrievePwdFragment.class);
        waitFor("service entry", () -> view("tv_online_service").isShown());
        click("tv_online_service");
        waitTop(WebViewFragment.class);
        // Back returns from the web page to the retrieve page.
        page.onBackPressed();

        type("et_vercode", sendCode(PHONE));
        type("et_new_pwd", "newpass1");
        TextView old = view("tv_send_vercode");
        click("btn_reset_pwd");
        waitFor("account login", () -> top() instanceof AccountLoginFragment && "player1".equals(text("et_account")));
        // The old send button's text is taken once the page has left it; two seconds later it is
        // unchanged, so its countdown no longer ticks.
        String left = old.getText().toString();
        idleFor(2000);
        assertEquals(left, old.getText().toString());
        // The saved password for player1 is now the new one.
        assertEquals("newpass1", AccountStore.getSavedAccounts(app, false).get("player1"));

        // With only a QR image set, the service entry opens CustomerServiceDialog instead of a web
        // page.
        server.setServiceInfo("", "qrcode.png");
        click("tv_go_retrieve_pwd");
        waitTop(RetrievePwdFragment.class);
        waitFor("service entry", () -> view("tv_online_service").isShown());
        click("tv_online_service");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerServiceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDynamicLoginTakesThePhoneStepThenSavesTheSessionAndEnters() {
        String userId = server.addAccount("player1", "secret1", PHONE);
        server.setDynamicLogin("player1", true);
        open();
        click("tv_go_account_login");
        waitTop(AccountLoginFragment.class);
        type("et_account", "player1");
        type("et_pwd", "secret1");
        click("btn_login");
        waitTop(DynamicLoginFragment.class);
        // A dynamic-login account stops at the phone step after the password check; nothing is
        // reported yet.
        assertTrue(logins.isEmpty());

        type("et_vercode", sendCode(PHONE));
        click("btn_login");
        AccountInfo info = waitLogin(1);
        assertEquals("player1", info.getUserName());
        // On entering, the session token goes to RequestConfig.token, the user id and the
        // name,password pair are saved, and the page closes.
        assertEquals(info.getToken(), RequestConfig.token);
        assertEquals(userId, PrefsUtils.getUserId(app));
        assertEquals("player1,secret1", PrefsUtils.getAccountPair(app));
        assertTrue(page.isFinishing());
    }
}
