/*
 * Base for the login page tests: each test opens PageContainerActivity under Robolectric, then
 * finds views on whichever fragment is on top by resource name and types into them, clicks or
 * touches them as a player would. setUpLogin turns on account registration in the config,
 * initialises the phone-auth and WeChat helpers and points LoginFlow.listener at the logins list,
 * so every login the flow reports is recorded in order and waitLogin can wait on it. Main-looper
 * work only runs when idleFor or a wait lets it, so the helpers idle briefly after opening a page
 * or changing fragments.
 */
package com.dorvolin.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.thirdsdk.PhoneNumberAuthManager;
import com.dorvolin.sdk.thirdsdk.WechatManager;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.testing.SdkTestCase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens the login page and drives the top page's own views. */
public abstract class LoginPageTestCase extends SdkTestCase {

    protected static final String PHONE = "13800138000";

    /**
     * Filled by LoginFlow.listener in report order, so index 0 is the first login of the test.
     */
    protected final List<AccountInfo> logins = new ArrayList<>();
    protected ActivityController<PageContainerActivity> controller;
    protected PageContainerActivity page;

    @Before
    public void setUpLogin() throws Exception {
        useConfig("sswlAccountRegister=1");
        PhoneNumberAuthManager.getInstance().init(app);
        WechatManager.init(app);
        LoginFlow.listener = logins::add;
    }

    /** A request still running when the server stops would keep a pool thread in its retry waits. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void switchOn(String... names) {
        for (String name : names) {
            // commit writes synchronously, so a page opened on the next line already reads the
            // flag.
            PrefsUtils.getPrefs(app).edit().putBoolean(name, true).commit();
        }
    }

    protected PageContainerActivity open() {
        controller = Robolectric.buildActivity(PageContainerActivity.class).setup();
        page = controller.get();
        // Lets what the page posted while starting, such as its first fragment, run before callers
        // look at top().
        idleFor(50);
        return page;
    }

    protected BaseFragment top() {
        return page.getTopFragment();
    }

    protected void waitTop(Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(top()));
        idleFor(50);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller, not here.
        return (T) top().getView().findViewById(ResUtil.getId(app, id));
    }

    protected String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no focus or key events, so only text-change listeners see it.
     */
    protected void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(String id) {
        view(id).performClick();
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and each call builds one lone event, so a gesture is
        // a sequence of calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Waits for the n-th login the game is told of. */
    protected AccountInfo waitLogin(int n) {
        // n counts from 1: waitLogin(2) returns logins.get(1) once two logins have come in.
        waitFor("login " + n, () -> logins.size() >= n);
        return logins.get(n - 1);
    }

    protected void assertToast(String name, String clickId) {
        // Clearing first means the check can only match a toast raised by this click, not one left
        // from an earlier step.
        ShadowToast.reset();
        click(clickId);
        assertEquals(ResUtil.getString(app, name), ShadowToast.getTextOfLatestToast());
    }

    /** Sends a code from the top page and returns it once the page has had the reply (its countdown shows). */
    protected String sendCode(String phone) {
        type("et_phone", phone);
        click("tv_send_vercode");
        // The button reading "60s" is taken as proof the reply arrived; the code is then read from
        // the test server, not from the page.
        waitFor("countdown", () -> "60s".equals(text("tv_send_vercode")));
        return server.getIssuedCode(phone);
    }

    /** The saved-accounts list the page shows under its account field. */
    protected ListView accountList() {
        idleFor(50);
        // The idle lets the drop-down popup show; its content view is the list.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Taps a row of the account list, on its delete icon or on its name. */
    protected void pick(ListView list, int position, boolean onDelete) {
        View row = list.getChildAt(position);
        int[] at = new int[2];
        (onDelete ? row.findViewById(ResUtil.getId(app, "iv_delete")) : row).getLocationOnScreen(at);
        // One pixel inside the top-left corner of the chosen part, sent to the list just before
        // the item click.
        touch(list, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        list.performItemClick(row, position, 0);
        idleFor(50);
    }

    /** A session of the account, as a login hands out. */
    protected AccountInfo session(String name, String password) {
        AccountInfo[] info = new AccountInfo[1];
        // Logs in through LoginManager, outside any page, to get a real token; a failure leaves
        // info[0] null, so the wait below is never satisfied.
        LoginManager.getInstance().accountLogin(app, name, password, new RequestCallback() {
            @Override public void onSuccess(BaseResponse response) { info[0] = (AccountInfo) response; }
            @Override public void onFailure(int code, String msg) { }
        });
        waitFor("session", () -> info[0] != null);
        return info[0];
    }
}
