/*
 * Drives SdkManager.init with configs given as key=value settings and checks what the reporter
 * classes do. It checks whether the switch request carries an HMAC-SHA256 wToken, which SDK
 * classes get set up with which ids, and which events each reporter passes to its SDK and to the
 * server. Every test goes through start, which counts the switch requests already made, runs init
 * and waits for one more, so several starts in one test each read their own request. The static
 * ids and configs on GDTAction, TurboAgent, TCAgent, AppLog and GismSDK outlive a test, so
 * clearStandIns resets them before each one.
 */
package com.dorvolin.sdk.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.report.bean.PayInfo;
import com.dorvolin.testing.SdkTestCase;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ThirdSdkStartTest extends SdkTestCase {

    @Before
    public void clearStandIns() {
        // These must start null because switchOffOrMissingGdtIdsSendNothing asserts they are still
        // null after starts that must configure nothing; a value left over from an earlier test
        // would make that test fail.
        GDTAction.actionId = null;
        TurboAgent.config = null;
        TCAgent.appId = null;
        AppLog.config = null;
        // Starting false lets todayTopEncryptsWithLoggingOffAndAFailedPayIsReportedFailed prove
        // that the start itself turned encryptAndCompress on.
        AppLog.encryptAndCompress = false;
        GismSDK.config = null;
    }

    /** Starts the sdk with this config; returns the wToken of its switch request. */
    private String start(String... config) throws Exception {
        useConfig(config);
        // Counting first lets start run more than once per test: the wait needs a request beyond
        // this count, and get(sent) picks the request this init produced, not an older one.
        int sent = server.getRequests("sdk/switch").size();
        SdkManager.getInstance().init(app);
        waitFor("switch request", () -> server.getRequests("sdk/switch").size() > sent);
        // Null when the request carried no signature, which is what
        // noSignatureWhenSecurityOffOrWithoutKey expects.
        return server.getRequests("sdk/switch").get(sent).wToken;
    }

    @Test
    public void securityOnSignsTheRequestParams() throws Exception {
        String wToken = start("channelId=7", "gameId=9", "sswlAliSecurity=1", "sswlAliSecurityAppKey=key");
        // The expected token is HMAC-SHA256 over the params joined as channel_id=7&game_id=9,
        // keyed with the app key. BigInteger(1, ...) reads the digest as a positive number, and
        // %064x prints it as 64 lowercase hex digits with leading zeros kept.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes("UTF-8"), "HmacSHA256"));
        assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal("channel_id=7&game_id=9".getBytes("UTF-8")))), wToken);
    }

    @Test
    public void noSignatureWhenSecurityOffOrWithoutKey() throws Exception {
        // Both cases are needed: a key without the switch, and the switch without a key, must each
        // leave the wToken null.
        assertNull(start("sswlAliSecurityAppKey=key"));
        assertNull(start("sswlAliSecurity=1"));
    }

    private void fireEvents() {
        // Kwai resume and pause need a real activity; the expected entries show they record its
        // simple class name.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The amounts seen below show how each reporter converts 650: GDT reports value=650, Kwai
        // and Gism report 6.5, and AppLog reports amount=6. The second amount, 700, shows up in no
        // output.
        PayInfo pay = new PayInfo(650, 700, "gem", "g1", true);
        GdtReporter.onStartApp(app);
        GdtReporter.onRegister(app, "u1", "phone", true);
        GdtReporter.onCreateRole(app, "hero");
        GdtReporter.onUpdateLevel(app, 3);
        GdtReporter.onPurchase(app, pay);
        KwaiReporter.onAppActive();
        KwaiReporter.onRegister();
        KwaiReporter.onPay(pay);
        KwaiReporter.onResume(act);
        KwaiReporter.onPause(act);
        // An empty role name still reaches Kwai as a fixed name, as the expected onGameCreateRole
        // entry shows.
        KwaiReporter.onGameCreateRole("");
        KwaiReporter.onGameUpgradeRole(3);
        KwaiReporter.reportGameServer();
        TalkingDataHelper.onPageStart(app, "p");
        TalkingDataHelper.onPageEnd(app, "p");
        TalkingDataHelper.onEvent(app, "e");
        TodayTopHelper.onRegister(app, "phone", true);
        TodayTopHelper.onPurchase(app, pay);
        TodayTopHelper.onResume(app);
        TodayTopHelper.onPause(app);
        TodayTopHelper.onCreateGameRole(app, "r1");
        TodayTopHelper.onUpdateLevel(app, 3);
        UcSdkHelper.onLaunchApp(app);
        UcSdkHelper.onExitApp(app);
        UcSdkHelper.onRegister(app, "phone", true);
        UcSdkHelper.onPurchase(app, pay);
        UcSdkHelper.onCreateRole(app);
        UcSdkHelper.onUpgradeLevel(app, 3);
    }

    private List<String> sortedEvents(int count) {
        // Events reach the server asynchronously, so this waits until at least count have arrived
        // and then sorts a copy, which keeps the assertion independent of arrival order.
        waitFor(count + " events", () -> server.getEvents().size() >= count);
        List<String> events = new ArrayList<>(server.getEvents());
        Collections.sort(events);
        return events;
    }

    @Test
    public void reportersStartAndMirrorTheirEvents() throws Exception {
        // Each reporter needs both its sswl switch set to 1 and its ids; channelId=7 is passed to
        // every SDK as its channel.
        start("channelId=7", "sswlGdt=1", "sswlGdtActionId=ga", "sswlGdtActionKey=gk", "sswlKwai=1", "sswlKwaiAppId=ka",
                "sswlKwaiAppName=kn", "sswlTalkingData=1", "sswlTalkingDataAppId=ta", "sswlTodayTop=1", "sswlTodayTopAppId=ba",
                "sswlTodayTopAppName=bn", "sswlUc=1", "sswlUcAppId=ua", "sswlUcAppName=un");
        assertEquals("ga gk 7|ka kn 7|ta 7|ba 7|ua un 7", GDTAction.actionId + " " + GDTAction.actionKey + " " + GDTAction.channelId
                + "|" + TurboAgent.config.appId + " " + TurboAgent.config.appName + " " + TurboAgent.config.appChannel
                + "|" + TCAgent.appId + " " + TCAgent.channel + "|" + AppLog.config.aid + " " + AppLog.config.channel
                + "|" + GismSDK.config.appID + " " + GismSDK.config.appName + " " + GismSDK.config.appChannel);
        fireEvents();
        // GDT gets the content type and pay channel as fixed text, and keeps the amount as given
        // (650).
        assertEquals("[START_APP, REGISTER method=phone success=true, CREATE_ROLE name=hero, UPDATE_LEVEL level=3, "
                + "PURCHASE type=商品 name=gem id=g1 num=1 channel=微信 currency=CNY value=650 success=true]", GDTAction.actions.toString());
        // The user id passed to onRegister is stored in GDTAction.userUniqueId rather than in the
        // action string.
        assertEquals("u1", GDTAction.userUniqueId);
        assertEquals("[onAppActive, onRegister, onPay 6.5, onPageResume Activity, onPagePause Activity, onGameCreateRole 法师, "
                + "onGameUpgradeRole 3, reportGameServer DedicatedServer]", TurboAgent.events.toString());
        assertEquals("[onPageStart p, onPageEnd p, onEvent e]", TCAgent.events.toString());
        assertEquals("[register method=phone success=true, purchase type=gem name=gem id=g1 number=1 channel=H5支付 currency=CNY "
                + "success=true amount=6, onResume, onPause, create_gamerole id=r1, update_level level=3]", AppLog.events.toString());
        assertEquals("[launchApp, exitApp, register {registerType=phone, isRegisterSuccess=true}, "
                + "pay {contentName=gem, payAmount=6.5, isPaySuccess=true}, role {}, upgrade {level=3}]", GismSDK.events.toString());
        // 19 server events in sorted order: one init per reporter plus only some forwarded calls.
        // 5 are from GDT, 4 from Kwai, 4 from TodayTop and 6 from UC. TalkingData sends none, and
        // resume, pause and level updates send none either.
        assertEquals("[gdt_PURCHASE, gdt_REGISTER, gdt_START_APP, gdt_init, gdt_onCreateRole, kwai_init, kwai_onAppActive, kwai_onPay, "
                + "kwai_onRegister, todaytop_init, todaytop_onEventCreateGameRole, todaytop_purchase, todaytop_register, uc_createRoleEvent, "
                + "uc_exitApp, uc_init, uc_launchApp, uc_purchase, uc_register]", sortedEvents(19).toString());
    }

    @Test
    public void todayTopEncryptsWithLoggingOffAndAFailedPayIsReportedFailed() throws Exception {
        // TodayTop is switched on without an app id, yet its start still turns encryptAndCompress
        // on. GDT is switched on so that its purchase records an action.
        start("sswlGdt=1", "sswlGdtActionId=ga", "sswlGdtActionKey=gk", "sswlTodayTop=1");
        assertTrue(AppLog.encryptAndCompress);
        PayInfo failed = new PayInfo(650, 700, "gem", "g1", false);
        GdtReporter.onPurchase(app, failed);
        TodayTopHelper.onPurchase(app, failed);
        // get(0) relies on both lists being empty at the start of the test; each reporter passes
        // the pay's false success flag through.
        assertTrue(GDTAction.actions.get(0).endsWith("success=false") && AppLog.events.get(0).contains("success=false"));
    }

    @Test
    public void switchOffOrMissingGdtIdsSendNothing() throws Exception {
        // Ids without any sswl switch: no SDK may be configured, and none of the calls in
        // fireEvents may record anything.
        start("sswlGdtActionId=ga", "sswlGdtActionKey=gk", "sswlKwaiAppId=ka", "sswlTalkingDataAppId=ta", "sswlTodayTopAppId=ba", "sswlUcAppId=ua");
        fireEvents();
        // Second start: GDT is switched on but has no action id, so onStartApp must still stay
        // silent.
        start("sswlGdt=1", "sswlGdtActionKey=gk");
        GdtReporter.onStartApp(app);
        // A marker event gives the wait something to find; with only [end] on the server, none of
        // the earlier calls sent an event.
        ReportManager.getInstance().reportEvent(app, "end");
        assertEquals("[end]", sortedEvents(1).toString());
        assertEquals("null null null null null", GDTAction.actionId + " " + TurboAgent.config + " " + TCAgent.appId + " " + AppLog.config + " " + GismSDK.config);
        assertEquals("[][][][][]", "" + GDTAction.actions + TurboAgent.events + TCAgent.events + AppLog.events + GismSDK.events);
    }
}
