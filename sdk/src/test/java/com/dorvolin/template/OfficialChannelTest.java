/*
 * Exercises SSWLSdkApi on the official channel against PlatformServer. The SDK's login and pay
 * pages are built with Robolectric from the intents the game activity starts, because nothing
 * starts them on its own. The helpers chain together: startApp initialises the application and
 * opens a game activity, loginThroughPage and payAndOpen catch and build the started page,
 * closePay replays how a device closes the pay page, and request turns a callback API into a
 * direct call. Replies land on the main looper, so every wait goes through waitFor or idle.
 * after2s moves the looper clock on before an action is repeated.
 */
package com.dorvolin.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.module.login.LoginFlow;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.pay.activity.PayActivity;
import com.dorvolin.sdk.net.api.model.OrderResponse;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.services.AntiAddictionService;
import com.dorvolin.sdk.thirdsdk.LiveRoomManager;
import com.dorvolin.sdk.thirdsdk.PhoneNumberAuthManager;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.RoleUtils;
import com.dorvolin.template.bean.LoginResult;
import com.dorvolin.template.bean.PayParam;
import com.dorvolin.template.bean.RoleParam;
import com.dorvolin.template.utils.SdkUtils;
import com.dorvolin.testing.GameCallback;
import com.dorvolin.testing.SdkTestCase;
import com.dorvolin.live.impl.AudienceManagerImpl;
import com.gism.sdk.GismSDK;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

public class OfficialChannelTest extends SdkTestCase {

    /**
     * Every switch the start request can set. The first test turns each one on and expects it
     * stored as a true boolean of the same name in the SDK prefs.
     */
    private static final String[] SWITCHES = {"is_show_wechat_login", "is_show_phone_login", "is_show_account_login",
            "is_show_phone_reg_default", "login_need_verified", "login_force_verified", "show_game_experience_remind", "live_switch"};

    private SSWLSdkApi api;
    private final GameCallback callback = new GameCallback();
    private ActivityController<Activity> gameController;
    private Activity game;

    /**
     * Follows the order a game uses: attachBaseContext, then initApplication, then an activity.
     * init is left to each test.
     */
    private void startApp() {
        api = SSWLSdkApi.getInstance();
        api.attachBaseContext(app);
        api.initApplication(app);
        openGame();
    }

    private void openGame() {
        // setup drives the activity to resumed, so the SDK's activity tracking sees it as current.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    private Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to started consumes
        // one start. Polling is needed because pages open after a background reply.
        waitFor("an activity", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    private void waitForCall(String call) {
        waitFor(call, () -> callback.calls.contains(call));
    }

    private static void after2s() {
        // idleFor advances the main looper's clock by two seconds and runs whatever falls due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private BaseResponse request(Consumer<RequestCallback> call) {
        // The reply is caught in a one-element array. onFailure fails the test at once, and
        // waitFor pumps the looper until onSuccess has run.
        BaseResponse[] reply = new BaseResponse[1];
        call.accept(new RequestCallback() {
            @Override public void onSuccess(BaseResponse response) { reply[0] = response; }
            @Override public void onFailure(int code, String msg) { fail(msg); }
        });
        waitFor("reply", () -> reply[0] != null);
        return reply[0];
    }

    /** The game logs in; the page logs in with the saved account. */
    private void loginThroughPage() {
        // The account exists on the server and the same pair is saved in prefs, so the page logs
        // in with it and needs no input.
        server.addAccount("player1", "pw123456", null);
        PrefsUtils.saveAccountPair(app, "player1", "pw123456");
        api.login(game);
        idle();
        Intent page = started(game);
        assertEquals(PageContainerActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(PageContainerActivity.class, page).setup();
        waitForCall("loginSuccess");
    }

    private Intent payAndOpen(PayParam param) {
        api.pay(game, param);
        idle();
        Intent pay = started(game);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    /** The pay page covers the game, then closes as on a device: the game resumes before the page is destroyed. */
    private void closePay(Intent intent) {
        gameController.pause();
        ActivityController<PayActivity> page = Robolectric.buildActivity(PayActivity.class, intent).setup();
        // The WebView is the first child of the content view. Its last loaded URL must be the
        // h5_url the SDK put in the intent.
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("h5_url"), shadowOf(web).getLastLoadedUrl());
        page.get().finish();
        page.pause();
        gameController.resume();
        page.stop().destroy();
    }

    @Test
    public void startStoresTheSwitchesAndHooksInstrumentation() {
        for (String name : SWITCHES) {
            server.setSwitch(name, true);
        }
        // A heartbeat of 5 gives a distinct value to wait for, because the prefs are written only
        // once the start request answers.
        server.setHeartbeatInterval(5);
        startApp();
        SharedPreferences prefs = PrefsUtils.getPrefs(app);
        waitFor("switches", () -> prefs.getInt("heartbeat_interval", 0) == 5);
        for (String name : SWITCHES) {
            assertTrue(name, prefs.getBoolean(name, false));
        }
        // Starting the application replaces the activity thread's Instrumentation with
        // InstrumentationProxy. The tracker's current activity is the game opened in startApp.
        assertTrue(ActivityThread.currentActivityThread().getInstrumentation() instanceof InstrumentationProxy);
        assertTrue(ActivityLifecycleTracker.currentActivity.get() == game);
    }

    @Test
    public void initReportsOnceAndReplaysPendingItems() {
        startApp();
        server.addAccount("p1", "pw123456", null);
        // Logs in directly and sets RequestConfig.token by hand, so the order below is created as
        // that user.
        RequestConfig.token = ((AccountInfo) request(cb -> LoginManager.getInstance().accountLogin(app, "p1", "pw123456", cb))).getToken();
        String sn = ((OrderResponse) request(cb -> SdkManager.getInstance().createOrder(app, null, "6.0", "s1", "cp1",
                "g1", "gem", "", "r1", "role", "1", "", "", cb))).getOrderSn();
        // One pending item is a real order and one is unknown to the server. init notifies both
        // through pay/notify_order, drops the known one and keeps SN-unknown.
        SdkUtils.addPendingItem(app, sn);
        SdkUtils.addPendingItem(app, "SN-unknown");

        api.init(game, callback);
        // Both conditions must hold, because the pending list shrinks only after the server's
        // reply to the notify requests.
        waitFor("replay", () -> server.getRequests("pay/notify_order").size() == 2 && SdkUtils.getPendingItems(app).length == 1);
        assertEquals("[SN-unknown]", Arrays.toString(SdkUtils.getPendingItems(app)));
        assertEquals("1", server.getOrder(sn).get("notified"));

        // A second init reports nothing and replays nothing. calls keeps one entry and
        // notify_order stays at 2.
        api.init(game, callback);
        idle();
        assertEquals("[initSuccess]", callback.calls.toString());
        assertEquals(2, server.getRequests("pay/notify_order").size());
    }

    @Test
    public void loginThroughThePageReachesTheGameThenLogoutShowsTheAccountPage() {
        server.setGameUrl("http://game.example/");
        startApp();
        api.init(game, callback);
        // login is called here and again inside loginThroughPage. The null check below shows that
        // only one page was started.
        api.login(game);
        loginThroughPage();
        assertNull(shadowOf(game).getNextStartedActivity());

        LoginResult result = callback.loginResult;
        assertEquals(RequestConfig.token, result.getToken());
        assertEquals(PrefsUtils.getUserId(app), result.getUserId());
        // Packs the name, game URL, underage flag and age into one string. An account added
        // without real-name data gives 0 for both flag and age.
        assertEquals("player1 http://game.example/ 0 0", result.getUserName() + " " + result.getGameUrl() + " " + result.getUnderage() + " " + result.getAge());
        assertFalse(result.getCode().isEmpty());
        assertNull(shadowOf(game).getNextStartedService());

        // logout tells the game and stops the AntiAddictionService, which shows up as the next
        // stopped service.
        api.logout(game);
        idle();
        assertEquals("[initSuccess, loginSuccess, logout]", callback.calls.toString());
        assertEquals(AntiAddictionService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        after2s();
        // After logout, login opens the quick login page. No new user/login request is made, so
        // the count stays at 1.
        api.login(game);
        idle();
        ActivityController<PageContainerActivity> page = Robolectric.buildActivity(PageContainerActivity.class, started(game)).setup();
        idle();
        assertEquals(1, server.getRequests("user/login").size());
        assertNotNull(page.get().getFragmentManager().findFragmentByTag("quick_login_tag"));
    }

    @Test
    public void aPlayTimeLimitStartsTheAntiAddictionService() {
        startApp();
        api.init(game, callback);
        server.addAccount("minor", "pw123456", null);
        // Real-name age 15 with a play time limit of 90. The login result reports underage 1 and
        // age 15, and the service is started with 90 and the user's id.
        server.setRealName("minor", 15, 90);
        api.login(game);
        idle();
        AccountInfo info = (AccountInfo) request(cb -> LoginManager.getInstance().accountLogin(app, "minor", "pw123456", cb));
        // LoginFlow.start carries a login made outside the page through to the game's callback.
        LoginFlow.getInstance().start(app, info, false);
        waitForCall("loginSuccess");
        assertEquals("1 15", callback.loginResult.getUnderage() + " " + callback.loginResult.getAge());
        Intent service = shadowOf(game).getNextStartedService();
        assertEquals(AntiAddictionService.class.getName(), service.getComponent().getClassName());
        assertEquals(90, service.getIntExtra("limit_total_play_time", 0));
        assertEquals(info.getUserId(), service.getStringExtra("uid"));
    }

    @Test
    public void payOpensTheOrderPageAndTheServerDecides() {
        startApp();
        api.init(game, callback);
        loginThroughPage();
        PayParam param = new PayParam();
        // Price 600 times count 2 gives 1200, which the server records as money 12.0.
        param.setPrice(600);
        param.setCount(2);
        param.setProductName("gems");
        param.setRoleID("r1");
        // This pay plus the two inside payUnpaidThenPaid make three calls, yet only two
        // create_order requests are expected.
        api.pay(game, param);
        Intent unpaid = payUnpaidThenPaid(param);
        assertEquals("12.0", server.getOrder(unpaid.getStringExtra("order_sn")).get("money"));
        assertEquals(2, server.getRequests("pay/create_order").size());
    }

    /** The player closes the first order's page unpaid, the server marks the second paid; a query decides each. */
    private Intent payUnpaidThenPaid(PayParam param) {
        Intent unpaid = payAndOpen(param);
        // Closing the page without paying ends with the game told payFail and the server's
        // message, once the order query answers.
        closePay(unpaid);
        waitForCall("payFail 订单未支付");
        after2s();
        Intent paid = payAndOpen(param);
        // The order is marked paid before the page closes, so the query made on closing finds it
        // paid.
        server.markPaid(paid.getStringExtra("order_sn"));
        closePay(paid);
        waitForCall("paySuccess");
        // One query_order per closed page, two in all.
        assertEquals(2, server.getRequests("pay/query_order").size());
        return unpaid;
    }

    @Test
    public void afterTheFirstActivityFinishedTheServerStillDecidesThePay() {
        startApp();
        api.init(game, callback);
        // The first game activity is finished and another is opened and initialised, so the pay
        // result must still arrive after the activity first seen by init is gone.
        game.finish();
        openGame();
        api.init(game, callback);
        loginThroughPage();
        PayParam param = new PayParam();
        param.setPrice(880);
        param.setCount(1);
        payUnpaidThenPaid(param);
    }

    /** Registers an account on the page, pays 2 x 6 yuan that the server marks paid, then resumes, pauses, enters a server and exits. */
    private void registerPayAndLeave(String... config) throws Exception {
        useConfig(config);
        startApp();
        api.init(game, callback);
        api.login(game);
        idle();
        // The top fragment of the login page holds the account and password fields filled in
        // below.
        BaseFragment page = Robolectric.buildActivity(PageContainerActivity.class, started(game)).setup().get().getTopFragment();
        ((TextView) page.getView().findViewById(ResUtil.getId(app, "et_account"))).setText("player2");
        ((TextView) page.getView().findViewById(ResUtil.getId(app, "et_pwd"))).setText("pw123456");
        // Clicking register with those fields creates player2 on the server and logs in as it.
        page.getView().findViewById(ResUtil.getId(app, "btn_register")).performClick();
        waitForCall("loginSuccess");
        after2s();
        PayParam param = new PayParam();
        param.setPrice(600);
        param.setCount(2);
        param.setProductName("gems");
        // The product id g1 shows up as id=g1 in the report SDKs' purchase records.
        param.setProductId("g1");
        Intent paid = payAndOpen(param);
        server.markPaid(paid.getStringExtra("order_sn"));
        closePay(paid);
        waitForCall("paySuccess");
        // Resume, pause, role upload and exit produce the page, server-entry and exit events the
        // report lists expect.
        api.onResume(game);
        api.onPause(game);
        api.uploadUserData(game, new RoleParam());
        api.exit(game);
    }

    @Test
    public void startRegisterPaidOrderAndPagesReachTheReportSdks() throws Exception {
        // Each key switches one report SDK on and, where needed, gives it its ids.
        registerPayAndLeave("channelId=1", "sswlGdt=1", "sswlGdtActionId=ga", "sswlGdtActionKey=gk", "sswlKwai=1", "sswlTalkingData=1",
                "sswlTalkingDataAppId=ta", "sswlTodayTop=1", "sswlTodayTopAppId=ba", "sswlUc=1");
        // Each list holds what one report SDK received, in order. The 600 x 2 order shows up as
        // value=1200 here, onPay 12.0 in TurboAgent, amount=12 in AppLog and payAmount=12.0 in
        // GismSDK.
        assertEquals("[START_APP, REGISTER method=普通账号 success=true, PURCHASE type=商品 name=gems id=g1 num=1 channel=微信 "
                + "currency=CNY value=1200 success=true]", GDTAction.actions.toString());
        assertEquals("[onAppActive, onRegister, onPay 12.0, onPageResume Activity, onPagePause Activity, reportGameServer DedicatedServer]",
                TurboAgent.events.toString());
        assertEquals("[register method=普通账号 success=true, purchase type=gems name=gems id=g1 number=1 channel=H5支付 currency=CNY "
                + "success=true amount=12, onResume, onPause]", AppLog.events.toString());
        assertEquals("[launchApp, register {registerType=普通账号, isRegisterSuccess=true}, "
                + "pay {contentName=gems, payAmount=12.0, isPaySuccess=true}, exitApp]", GismSDK.events.toString());
        assertEquals("[onPageStart android.app.Activity, onPageEnd android.app.Activity]", TCAgent.events.toString());
    }

    @Test
    public void reportSdksSwitchedOffRecordNothing() throws Exception {
        registerPayAndLeave("channelId=1");
        // With only channelId set, every report list stays empty, so their joined text is five
        // pairs of brackets.
        assertEquals("[][][][][]", "" + GDTAction.actions + TurboAgent.events + AppLog.events + GismSDK.events + TCAgent.events);
    }

    @Test
    public void oneKeySignInWorksAgainAfterLogout() throws Exception {
        useConfig("channelId=1", "sswlAliAuth=1", "sswlAliAuthSdkInfo=info");
        startApp();
        api.init(game, callback);
        // The private authHelper of PhoneNumberAuthManager is read to learn the token the page
        // obtained.
        Field helper = field(PhoneNumberAuthManager.class, "authHelper");
        // Two rounds prove one-key sign-in works again after logout. Each round registers a
        // different phone number, so the login result shows which round logged in.
        for (int i = 1; i <= 2; i++) {
            api.login(game);
            idle();
            Intent page = started(game);
            synchronized (server) { // holds the server until the carrier's token is known to it
                Robolectric.buildActivity(PageContainerActivity.class, page).setup();
                server.putOneKeyToken(((PhoneNumberAuthHelper) helper.get(PhoneNumberAuthManager.getInstance())).token, "1370013700" + i);
            }
            waitForCall("loginSuccess");
            assertEquals("1370013700" + i, callback.loginResult.getUserName());
            // Clearing calls makes the next round's waitForCall wait for a new loginSuccess.
            callback.calls.clear();
            api.logout(game);
            idle();
            after2s();
        }
    }

    private static Object liveField(String name) throws Exception {
        // Reads a private field of the LiveRoomManager singleton.
        return field(LiveRoomManager.class, name).get(LiveRoomManager.getInstance());
    }

    private void loginAndEnterTheLiveRoom() {
        api.login(game);
        idle();
        AccountInfo info = (AccountInfo) request(cb -> LoginManager.getInstance().accountLogin(app, "player1", "pw123456", cb));
        LoginFlow.getInstance().start(app, info, false);
        // Entry into the room shows as AudienceManagerImpl.inRoom turning true.
        waitFor("entry", () -> AudienceManagerImpl.getInstance().inRoom);
    }

    private void assertOutOfTheLiveRoom() throws Exception {
        assertFalse(AudienceManagerImpl.getInstance().inRoom);
        // Leaving the room sets both LiveRoomManager timers back to null.
        assertNull(liveField("heartbeatTimer"));
        assertNull(liveField("enterCheckTimer"));
    }

    @Test
    public void logoutAndTheGamesDestroyLeaveTheLiveRoom() throws Exception {
        // The live switch, a live room for live id 5 and the account are on the server before
        // start, because the switches are fetched while the app starts.
        server.setSwitch("live_switch", true);
        server.startLive(5, "room1", "http://cdn/a.flv", 1);
        server.addAccount("player1", "pw123456", null);
        useConfig("channelId=1", "sswlLive=1", "sswlLiveId=5");
        startApp();
        waitFor("switches", () -> PrefsUtils.isLiveSwitchOn(app));
        api.init(game, callback);
        loginAndEnterTheLiveRoom();
        // One heartbeat request shows the room's heartbeat is running before logout.
        waitFor("heartbeat", () -> server.getRequests("live/heartbeat").size() == 1);
        api.logout(game);
        idle();
        assertOutOfTheLiveRoom();

        after2s();
        loginAndEnterTheLiveRoom();
        // A pause-and-resume cycle of the game pauses playback exactly once.
        gameController.pause().stop().start().resume();
        assertEquals(1, AudienceManagerImpl.events.stream().filter("pausePlay"::equals).count());
        // The game's onDestroy leaves the room just as logout did.
        api.onDestroy(game);
        assertOutOfTheLiveRoom();
    }

    @Test
    public void uploadUserDataSavesTheRoleAndExitIsLeftToTheGame() throws Exception {
        startApp();
        api.init(game, callback);
        RoleParam role = new RoleParam();
        role.setServerName("S1");
        role.setRoleName("Hero");
        api.uploadUserData(game, role);
        assertEquals("S1 Hero", RoleUtils.getRoleInfo().getServerName() + " " + RoleUtils.getRoleInfo().getRoleName());
        // The official channel leaves exit to the game. exit answers false both on the main thread
        // and on the separate thread below.
        assertFalse(api.exit(game));
        boolean[] exit = {true};
        Thread thread = new Thread(() -> exit[0] = api.exit(game));
        thread.start();
        thread.join();
        assertFalse(exit[0]);
    }
}
