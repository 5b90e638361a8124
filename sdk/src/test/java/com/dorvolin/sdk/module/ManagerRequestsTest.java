/*
 * Drives the SDK manager singletons against the test server from NetTestBase and checks both the
 * parsed responses and the parameters the server recorded for each endpoint. ok is used where a
 * call must succeed and returns the response model. call is used where the reply code itself is
 * checked. waitFor covers managers that report through their own callback or in the background.
 * Login state is shared through the static RequestConfig.token.
 */
package com.dorvolin.sdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolin.sdk.callback.UnreadCountCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.request.RequestManager;
import com.dorvolin.sdk.module.usercenter.UserCenterManager;
import com.dorvolin.sdk.net.NetTestBase;
import com.dorvolin.sdk.net.api.model.ChannelResponse;
import com.dorvolin.sdk.net.api.model.OrderResponse;
import com.dorvolin.sdk.net.http.model.LiveInfoResponse;
import com.dorvolin.sdk.net.http.model.LiveNoticeResponse;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.BubbleResponse;
import com.dorvolin.sdk.net.model.ResetPwdResponse;
import com.dorvolin.sdk.net.model.ServiceInfo;
import com.dorvolin.sdk.net.model.VercodeResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.LiveRoomManager;
import com.dorvolin.sdk.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

public class ManagerRequestsTest extends NetTestBase {

    private final LoginManager login = LoginManager.getInstance();
    private final SdkManager sdk = SdkManager.getInstance();

    /**
     * Registers the account, logs in, and stores the token so later requests in the same test
     * carry that session. The order and user-center tests call this first.
     */
    private AccountInfo loginAs(String name) {
        server.addAccount(name, "pw", "13800000000");
        AccountInfo info = ok(r -> login.login(app, name, "pw", r));
        RequestConfig.token = info.getToken();
        return info;
    }

    @Test
    public void loginFamilyHandsBackAccounts() throws Exception {
        AccountInfo alice = loginAs("alice");
        assertEquals("alice account", alice.getUserName() + " " + alice.getLoginType());
        // Token login reuses the first login's token and must resolve to the same user id, now
        // with login type token.
        AccountInfo again = ok(r -> login.tokenLogin(app, "alice", alice.getToken(), r));
        assertEquals(alice.getUserId() + " token", again.getUserId() + " " + again.getLoginType());
        server.putOneKeyToken("ot", "13900000000");
        assertEquals("13900000000 onekey", name(ok(r -> login.loginByToken(app, "ot", r))));
        server.putWechatCode("wc", "u1");
        assertEquals("wx_u1 wechat", name(ok(r -> login.wechatLogin(app, "wc", r))));
        BaseResponse verified = ok(r -> login.realNameVerify(app, "张三", "110101200001011234", r));
        assertTrue(verified.getData().getInt("age") >= 25);

        // Channel login maps userId 77 to an account named ch_77.
        assertEquals("ch_77 channel", name(ok(r -> sdk.verifyLogin(app, Collections.singletonMap("userId", "77"), r))));
        // The channel id comes from configuration, so it is set to 3 before the channel info
        // request. onLoginNotFound must then send channel_id 3 as well.
        useConfig("channelId=3");
        server.setChannelInfo("3", "{\"a\":1}");
        assertEquals("{\"a\":1}", ((ChannelResponse) ok(r -> sdk.requestChannelInfo(app, r))).getChannelInfo());
        ok(r -> sdk.onLoginNotFound(app, r));
        assertEquals("3", server.getRequests("user/login_not_found").get(0).params.get("channel_id"));
    }

    private static String name(AccountInfo info) {
        return info.getUserName() + " " + info.getLoginType();
    }

    @Test
    public void vercodeResetServiceAndUpdateReport() {
        server.addAccount("alice", "pw", "13800000000");
        // Sending a code to a registered phone returns the account name. resetPwd then uses the
        // code the server issued, and logging in with the new password proves the reset took
        // effect.
        VercodeResponse sent = ok(r -> login.sendVercode(app, "13800000000", r));
        assertEquals("alice", sent.getUserName());
        ResetPwdResponse reset = ok(r -> login.resetPwd(app, "13800000000", server.getIssuedCode("13800000000"), "new", r));
        assertEquals("alice", reset.getAccountName());
        ok(r -> login.accountLogin(app, "alice", "new", r));
        // The phone_login scene works for a number with no account. Phone login then yields an
        // account named after the number.
        ok(r -> login.sendVercode(app, "13700000000", "phone_login", r));
        assertEquals("13700000000 phone", name(ok(r -> login.phoneLogin(app, "13700000000", server.getIssuedCode("13700000000"), r))));
        server.setServiceInfo("http://kf/", "kf.png");
        ServiceInfo service = ok(r -> login.getServiceInfo(app, r));
        assertEquals("http://kf/ kf.png", service.getServiceUrl() + " " + service.getServiceImage());
        ok(r -> login.reportUpdate(app, "3", "cancel", r));
        assertEquals("cancel", server.getRequests("sdk/update_report").get(0).params.get("action"));
    }

    @Test
    public void ordersCreateQueryNotifyAndExpiredSession() {
        loginAs("alice");
        // Kept as a Consumer so the same creation can be replayed after sessions expire, where it
        // must return -1018.
        Consumer<Reply> create = r -> sdk.createOrder(app, Collections.singletonMap("ch", "x"), "6", "s1", "cp1", "p1", "Gem", "d",
                "r1", "Hero", "10", "ext", "http://cp/", r);
        OrderResponse order = ok(create);
        String sn = order.getOrderSn();
        Map<String, String> kept = server.getOrder(sn);
        // The stored order holds money 6, goods Gem, cp trade sn cp1 and role Hero, with the extra
        // parameter ch=x merged in and paid 0.
        assertEquals("6 Gem cp1 Hero x 0", kept.get("money") + " " + kept.get("goods_name") + " " + kept.get("cp_trade_sn") + " "
                + kept.get("game_role_name") + " " + kept.get("ch") + " " + kept.get("paid"));
        assertTrue(order.getH5Url().endsWith("pay/h5?order_sn=" + sn));
        // Before payment the query gives code 0 through call. After markPaid the same query
        // succeeds through ok.
        assertEquals(0, call(r -> sdk.queryOrder(app, sn, r)).code);
        server.markPaid(sn);
        ok(r -> sdk.queryOrder(app, sn, r));
        ok(r -> sdk.notifyOrder(app, sn, r));
        assertEquals("1", server.getOrder(sn).get("notified"));
        server.expireSessions();
        assertEquals(-1018, call(create).code);
    }

    @Test
    public void bubbleAndUnreadCount() {
        loginAs("alice");
        UserCenterManager center = UserCenterManager.getInstance();
        server.setBubble(2, "新活动", "http://b/", 5, 8, "{}");
        BubbleResponse b = ok(r -> center.requestBubble(app, r));
        assertEquals("2 新活动 http://b/ 5 8 {}", b.getType() + " " + b.getTips() + " " + b.getTipsUrl() + " "
                + b.getQueryInterval() + " " + b.getDuration() + " " + b.getBubbleJson());
        server.setUnreadCount("alice", 4);
        // got[0] receives the unread count and starts at -1, so the value 4 can only come from
        // onSuccess. got[1] receives a failure code. Using an array lets the anonymous callback
        // write results that the test thread polls.
        int[] got = {-1, 0};
        UnreadCountCallback callback = new UnreadCountCallback() {
            @Override public void onSuccess(int count) { got[0] = count; }
            @Override public void onFailure(int code, String msg) { got[1] = code; }
        };
        center.getUnreadCount(app, callback);
        waitFor("unread", () -> got[0] == 4);
        server.expireSessions();
        // The same callback is reused, so after expiry only got[1] changes.
        center.getUnreadCount(app, callback);
        waitFor("expired", () -> got[1] == -1018);
    }

    @Test
    public void liveInfoNoticeAndHeartbeat() {
        RequestManager live = RequestManager.getInstance();
        server.startLive(7, "room1", "http://live/a.m3u8", 2);
        LiveInfoResponse info = ok(r -> live.requestLiveInfo(app, "7", r));
        assertEquals("1 room1 http://live/a.m3u8 2 true", info.getState() + " " + info.getLiveRoomId() + " " + info.getLiveUrl()
                + " " + info.getLiveKind() + " " + info.isProbeRequired());
        server.setLiveNotice(7, "预告", "副标题", "20:00");
        // requestLiveNotice takes no live id, so the static LiveRoomManager.liveId is set to 7 for
        // the call. It is reset to 0 before the assertions so it does not leak into other tests.
        LiveRoomManager.liveId = 7;
        LiveNoticeResponse notice = ok(r -> live.requestLiveNotice(app, r));
        LiveRoomManager.liveId = 0;
        assertEquals("1 预告 副标题 20:00", notice.getState() + " " + notice.getTitle() + " " + notice.getSubTitle() + " "
                + notice.getStartPlayTime());
        ok(r -> live.sendLiveHeartbeat(app, "room1", r));
        assertEquals("room1", server.getRequests("live/heartbeat").get(0).params.get("live_room_id"));
    }

    @Test
    public void reportAndReportEvent() throws Exception {
        ReportManager report = ReportManager.getInstance();
        // Reports go out in the background, so each one is awaited by counting server events. The
        // first report sends its map as JSON, and the second, which has no data, sends {}.
        report.report(app, "pay", Collections.singletonMap("amount", 6));
        waitFor("pay", () -> server.getEvents().size() == 1);
        report.reportEvent(app, "open");
        waitFor("open", () -> server.getEvents().size() == 2);
        assertEquals("[pay, open]", server.getEvents().toString());
        assertEquals(6, new JSONObject(server.getRequests("log/event").get(0).params.get("data")).getInt("amount"));
        assertEquals("{}", server.getRequests("log/event").get(1).params.get("data"));
    }

    @Test
    public void initTakesBaseUrlFromConfigAndStoresSwitches() throws Exception {
        // The config names the current base URL, which is then blanked. Requests therefore reach
        // the server only if init reads baseUrl from the config.
        useConfig("baseUrl=" + UrlConstants.BASE_URL, "gameId=9", "channelId=3");
        UrlConstants.BASE_URL = "";
        server.setSwitch("is_show_wechat_login", true);
        server.setSwitch("live_switch", true);
        server.setHeartbeatInterval(5);
        sdk.init(app);
        // Init stores the switches asynchronously. The test waits for the heartbeat interval and
        // assumes the other switches were written by then.
        waitFor("switches", () -> PrefsUtils.getHeartbeatInterval(app) == 5);
        assertTrue(PrefsUtils.isLiveSwitchOn(app));
        assertTrue(PrefsUtils.getPrefs(app).getBoolean("is_show_wechat_login", false));
        // This switch was never turned on, yet it reads false even with a default of true, so init
        // writes a value for it.
        assertFalse(PrefsUtils.getPrefs(app).getBoolean("is_show_account_login", true));
        Map<String, String> params = server.getRequests("sdk/switch").get(0).params;
        assertEquals("9 3", params.get("game_id") + " " + params.get("channel_id"));
    }
}
