/*
 * Checks the rules the login pages keep beyond their main flows: input checks that stop requests,
 * a send-code countdown that outlives the page, the ordering and deletion of saved accounts,
 * refused saved logins, slide checks the server can demand, and a real-name form shown on the game
 * after the page closes. Like LoginPagesTest, each test opens pages through the base class and
 * judges by the top fragment, toasts, the server's recorded requests, saved preferences and the
 * reported logins.
 */
package com.dorvolin.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.login.fragment.AccountLoginFragment;
import com.dorvolin.sdk.module.login.fragment.AccountRegisterFragment;
import com.dorvolin.sdk.module.login.fragment.PhoneLoginFragment;
import com.dorvolin.sdk.module.login.fragment.RetrievePwdFragment;
import com.dorvolin.sdk.module.login.fragment.SaveGuestAccountFragment;
import com.dorvolin.sdk.module.login.fragment.SlideVerifyFragment;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.widget.custom.AWSCWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The rules the login pages rest on. */
public class LoginRulesTest extends LoginPageTestCase {

    @Test
    public void badInputsGiveTheirToastInOrderAndSendNothing() {
        open();
        type("et_account", "ab");
        type("et_pwd", "1");
        // The account is checked before the password: with both bad, the account toast shows;
        // fixing the account brings the password toast.
        assertToast("com_dorvolin_toast_account_error", "btn_register");
        type("et_account", "player1");
        assertToast("com_dorvolin_toast_pwd_error", "btn_register");

        click("tv_go_account_login");
        waitTop(AccountLoginFragment.class);
        // Spaces make an account invalid here, as does a two-letter name above.
        type("et_account", "a b c");
        type("et_pwd", "12");
        assertToast("com_dorvolin_toast_account_error", "btn_login");
        type("et_account", "player1");
        assertToast("com_dorvolin_toast_pwd_error", "btn_login");

        click("tv_go_retrieve_pwd");
        waitTop(RetrievePwdFragment.class);
        type("et_phone", "12345");
        assertToast("com_dorvolin_toast_phone_error", "tv_send_vercode");
        // On the retrieve page the checks run phone, then code, then new password, for both the
        // send and reset buttons.
        assertToast("com_dorvolin_toast_phone_error", "btn_reset_pwd");
        type("et_phone", PHONE);
        assertToast("com_dorvolin_toast_vercode_error", "btn_reset_pwd");
        type("et_vercode", "123456");
        assertToast("com_dorvolin_toast_pwd_error", "btn_reset_pwd");
        page.onBackPressed();

        click("tv_go_phone_login");
        waitTop(PhoneLoginFragment.class);
        // Eleven digits starting with 2 are still refused as a phone number.
        type("et_phone", "23800138000");
        assertToast("com_dorvolin_toast_phone_error", "tv_send_vercode");
        assertToast("com_dorvolin_toast_phone_error", "btn_login");
        type("et_phone", PHONE);
        assertToast("com_dorvolin_toast_vercode_error", "btn_login");
        // The short idle gives any request time to reach the server before the counts below are
        // read; all must be zero.
        idleFor(100);
        for (String path : new String[]{"user/register", "user/login", "user/send_vercode", "user/reset_pwd", "user/phone_login"}) {
            assertEquals(path, 0, server.getRequests(path).size());
        }

        page.onBackPressed();
        page.onBackPressed();
        // Two backs return from phone login through account login to registration, where the
        // account typed earlier is still in its field.
        waitTop(AccountRegisterFragment.class);
        type("et_pwd", "secret1");
        click("btn_register");
        // A valid pair registers player1 and reports it as a login.
        assertEquals("player1", waitLogin(1).getUserName());
    }

    @Test
    public void theCodeCountdownSurvivesClosingAndReopeningThePage() {
        switchOn("is_show_phone_login");
        open();
        sendCode(PHONE);
        idleFor(10000);
        // Ten seconds after the 60 s start the button reads "50s".
        assertEquals("50s", text("tv_send_vercode"));
        TextView old = view("tv_send_vercode");
        controller.pause().stop().destroy();

        open();
        assertFalse(view("tv_send_vercode").isEnabled());
        // The reopened page is still counting: disabled, showing forty-some seconds, and the phone
        // number is restored.
        assertTrue(text("tv_send_vercode").matches("4\\ds"));
        assertEquals(PHONE, text("et_phone"));
        idleFor(50000);
        // After 50 s more the countdown ends and the button shows its normal label again.
        assertTrue(view("tv_send_vercode").isEnabled());
        assertEquals(ResUtil.getString(app, "com_dorvolin_get_vercode"), text("tv_send_vercode"));
        // The view of the destroyed page kept "50s", so only the live page was updated.
        assertEquals("50s", old.getText().toString());
        // Only one code was ever requested, across both pages.
        assertEquals(1, server.getRequests("user/send_vercode").size());
    }

    @Test
    public void quickLoginListsTheLastFirstAndDeletesForGood() {
        AccountStore.saveAccount(app, "player1", "secret1");
        AccountStore.saveAccountToken(app, "player3", "token3");
        AccountStore.saveAccount(app, "player2", "secret2");
        AccountStore.saveAccountToken(app, "player4", "token4");
        PrefsUtils.saveAccountPair(app, "player3", "secret3");
        PageContainerActivity.forceAccountLogin = true;
        open();
        click("et_account");
        // Traced: the saved pair player3 heads the list, then the password accounts newest first
        // (player2 saved after player1), then the other token-only account player4.
        assertEquals("[player3, player2, player1, player4]", names(accountList()));

        // Deleting row 1, player2, by its icon leaves player3 in the field and removes player2
        // from storage.
        pick(accountList(), 1, true);
        assertEquals("player3", text("et_account"));
        assertFalse(AccountStore.getSavedAccounts(app, false).containsKey("player2"));
        open();
        click("et_account");
        // Reopening shows the deletion kept.
        assertEquals("[player3, player1, player4]", names(accountList()));
        for (int i = 0; i < 3; i++) {
            click("et_account");
            pick(accountList(), 0, true);
        }
        waitTop(AccountLoginFragment.class);
        assertTrue(AccountStore.getSavedAccounts(app, false).isEmpty());
        assertTrue(AccountStore.getLocalTokens(app).isEmpty());
        assertTrue(logins.isEmpty());
    }

    /**
     * Reads the adapter's items, not the row views, so rows not laid out still count.
     */
    private static String names(ListView list) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        return names.toString();
    }

    @Test
    public void aSavedPairTheServerRefusesShowsTheDefaultPage() {
        PrefsUtils.saveAccountPair(app, "player1", "");
        // A pair with no password makes no attempt and shows the default page at once.
        assertTrue(open().getTopFragment() instanceof AccountRegisterFragment);
        PrefsUtils.saveAccountPair(app, "player1", "secret1");
        open();
        waitTop(AccountRegisterFragment.class);
        // A pair the server refuses sends one login, then falls back to the default page with the
        // page still open and nothing reported.
        assertEquals(1, server.getRequests("user/login").size());
        assertFalse(page.isFinishing());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void aSlideCheckTheServerDemandsLogsInWithTheCheckResult() {
        server.addAccount("player1", "secret1", null);
        server.demandSlideCheck();
        open();
        click("tv_go_account_login");
        waitTop(AccountLoginFragment.class);
        type("et_account", "player1");
        type("et_pwd", "secret1");
        click("btn_login");
        waitTop(SlideVerifyFragment.class);

        AWSCWidget slider = view("awsc_widget");
        slide(slider, 60);
        // A short slide fails and shows a toast; sliding past the widget's width passes.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("1"));
        slide(slider, slider.getWidth() + 5);
        assertEquals("player1", waitLogin(1).getUserName());
        // The login after the check carries a scene value with the nc_login_h5 prefix; the first
        // login had none.
        assertTrue(server.getRequests("user/login").get(1).params.get("scene").startsWith("nc_login_h5:"));
        assertNull(server.getRequests("user/login").get(0).params.get("scene"));
    }

    private static void slide(AWSCWidget slider, float toX) {
        // Down, one move and up, all on the same y, make one slide gesture.
        touch(slider, MotionEvent.ACTION_DOWN, 5, 5);
        touch(slider, MotionEvent.ACTION_MOVE, toX, 5);
        touch(slider, MotionEvent.ACTION_UP, toX, 5);
    }

    @Test
    public void quickRegisterUnderASlideCheckShowsTheGuestPageThenEnters() {
        server.demandSlideCheck();
        open();
        click("tv_quick_register");
        waitTop(SlideVerifyFragment.class);
        AWSCWidget slider = view("awsc_widget");
        slide(slider, slider.getWidth() + 5);
        waitTop(SaveGuestAccountFragment.class);
        String[] guest = GuestAccountHelper.getInstance().getGuestAccount(app);
        assertEquals(guest[1], AccountStore.getGuestAccountMap(app).get(guest[0]));
        // The second register request, sent after the check, carries the nc_register_h5 scene.
        assertTrue(server.getRequests("user/register").get(1).params.get("scene").startsWith("nc_register_h5:"));
        // The guest page then waits its five seconds before entering.
        idleFor(5000);
        assertEquals(guest[0], waitLogin(1).getUserName());
    }

    @Test
    public void anUnverifiedAccountFillsTheRealNameFormOnTheGameBeforeEntering() {
        switchOn("login_need_verified");
        server.addAccount("player1", "secret1", null);
        PrefsUtils.saveAccountPair(app, "player1", "secret1");
        open();
        // The page closes before the game sees any login; the form is then shown on a new game
        // activity.
        waitFor("page closes", () -> page.isFinishing());
        controller.pause().stop().destroy();
        Robolectric.buildActivity(Activity.class).setup();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertTrue(logins.isEmpty());

        ((TextView) form.findViewById(ResUtil.getId(app, "et_real_name"))).setText("张三");
        // The ID number is built so its birth date falls exactly 14 years before today, in
        // yyyyMMdd form.
        String born14YearsAgo = LocalDate.now().minusYears(14).format(DateTimeFormatter.BASIC_ISO_DATE);
        ((TextView) form.findViewById(ResUtil.getId(app, "et_id_number"))).setText("110101" + born14YearsAgo + "1234");
        form.findViewById(ResUtil.getId(app, "btn_submit")).performClick();
        AccountInfo minor = waitLogin(1);
        // Submitting reports the login with age 14 and the underage flag 1, and saves both to
        // preferences.
        assertEquals("player1 14 1", minor.getUserName() + " " + minor.getAge() + " " + minor.getUnderage());
        assertEquals("14 1", PrefsUtils.getPrefs(app).getInt("age", 0) + " " + PrefsUtils.getPrefs(app).getInt("underage", 0));
        assertFalse(form.isShowing());
        assertEquals(1, server.getRequests("user/real_name").size());

        server.setRealName("player1", 30, 0);
        open();
        waitLogin(2);
        // Once the server holds a real name, the next automatic login enters without sending the
        // form again.
        assertEquals(1, server.getRequests("user/real_name").size());
    }
}
