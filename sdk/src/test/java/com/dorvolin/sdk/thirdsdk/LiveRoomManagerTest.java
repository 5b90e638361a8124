/*
 * Drives LiveRoomManager end to end with the live switch on and live id 5. startLive fetches live
 * info, enters the room through AudienceManagerImpl, and sends heartbeats. When the address is a
 * page rather than a stream, the page is loaded in a probe WebView, and the requests it makes are
 * searched for a playable address. Setup waits for the switch prefs that SdkManager.init stores
 * before any test runs. Teardown calls onDestroy and clears the static liveId, so no timer or room
 * carries into the next test.
 */
package com.dorvolin.sdk.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dorvolin.live.impl.AudienceManagerImpl;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.testing.SdkTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class LiveRoomManagerTest extends SdkTestCase {

    private Activity game;

    @Before
    public void startSdkWithLive() throws Exception {
        server.setSwitch("live_switch", true);
        useConfig("sswlLive=1", "sswlLiveId=5");
        // init fetches the switches asynchronously, so the test waits until the live switch is
        // saved.
        SdkManager.getInstance().init(app);
        waitFor("switches", () -> PrefsUtils.isLiveSwitchOn(app));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any toasts left over from init, so toast asserts see only the live room's own
        // messages.
        ShadowToast.reset();
    }

    @After
    public void stopLive() {
        LiveRoomManager.getInstance().onDestroy();
        // liveId is static, so it is zeroed here or the next test would start with it still set.
        LiveRoomManager.liveId = 0;
    }

    private static AudienceManagerImpl room() {
        return AudienceManagerImpl.getInstance();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void afterLoginNoticeEntryHeartbeatAndAnotherPollAMinuteAfterTheLiveEnds() {
        server.setLiveNotice(5, "t", "s", "20:00");
        server.startLive(5, "room1", "http://cdn/a.flv", 1);
        LiveRoomManager.getInstance().startLive(game);
        // Entry is complete once the room is joined, one heartbeat has been sent, and the
        // pre-notice event with the server's title, subtitle and start time has been recorded.
        waitFor("entry", () -> room().inRoom && server.getRequests("live/heartbeat").size() == 1
                && AudienceManagerImpl.events.contains("showLivePreNotice title=t subTitle=s startPlayTime=20:00"));
        assertEquals("http://cdn/a.flv", room().playUrl);
        assertEquals("room1", server.getRequests("live/heartbeat").get(0).params.get("live_room_id"));

        // Quitting with true is handled as the end of the live: a toast appears, and live/info is
        // polled again after 60 seconds, but not at 59.
        AudienceManagerImpl.userQuits(true);
        assertEquals("直播结束咯，谢谢您的观看~", ShadowToast.getTextOfLatestToast());
        idleFor(59);
        assertEquals(1, server.getRequests("live/info").size());
        idleFor(1);
        // The second poll still finds the live running, so the room is entered again and a second
        // heartbeat is sent.
        waitFor("second entry", () -> room().inRoom && server.getRequests("live/heartbeat").size() == 2);
        assertEquals(2, server.getRequests("live/info").size());

        LiveRoomManager.getInstance().onDestroy();
        assertFalse(room().inRoom);
    }

    private static WebView probe() {
        try {
            // Reads the private urlProbeWebView, which is null until a page address is being
            // probed.
            return (WebView) field(LiveRoomManager.class, "urlProbeWebView").get(LiveRoomManager.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static WebResourceRequest request(String url) {
        // A minimal GET request; only its URL differs between calls.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void onlyFlvAddressesEnterAndAProbedPageGivesOne() throws Exception {
        // An address that contains .flv but ends in .m3u8 is refused, and the entry fails with a
        // "live url is empty" toast.
        server.startLive(5, "room1", "http://cdn/a.flv.m3u8", 1);
        LiveRoomManager.getInstance().startLive(game);
        waitFor("failed entry", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("进入直播间失败： code =-1, error = live url is empty", ShadowToast.getTextOfLatestToast());

        server.startLive(5, "room1", "http://cdn/page.html", 1);
        LiveRoomManager.getInstance().startLive(game);
        waitFor("probe", () -> probe() != null);
        WebView first = probe();
        // After 5 seconds without a usable address, the first probe is destroyed and a new one
        // loads the same page.
        idleFor(5);
        WebView web = probe();
        assertNotSame(first, web);
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals("http://cdn/page.html", shadowOf(web).getLastLoadedUrl());
        // Intercepted .m3u8 requests are ignored. The first .flv address is used and the next one
        // is dropped, after which the probe navigates to about:blank.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://cdn/b.flv.m3u8"));
        idle();
        assertFalse(room().inRoom);
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://cdn/b.flv?t=1"));
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://cdn/b.flv?t=2"));
        idle();
        assertTrue(room().inRoom);
        assertEquals("http://cdn/b.flv?t=1", room().playUrl);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        waitFor("heartbeat", () -> server.getRequests("live/heartbeat").size() == 1 && server.getRequests("live/notice").size() == 2);

        AudienceManagerImpl.userQuits(false);
        LiveRoomManager.getInstance().onDestroy();
        idle();
        // onDestroy clears enterCheckTimer and also destroys the current probe WebView.
        assertNull(field(LiveRoomManager.class, "enterCheckTimer").get(LiveRoomManager.getInstance()));
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
