/*
 * Checks the rules every SDK request follows, run against the PlatformServer from SdkTestCase. A
 * reply counts as success only when it yields a model. Failures reach onFailure with a code and a
 * message, and the message is also shown as a toast. HTTP errors and non-JSON bodies become -1010,
 * and a missing network becomes -404 without contacting the server. A GET request carries its
 * parameters and the token in the query, and it retries an empty reply after at least three
 * seconds.
 */
package com.dorvolin.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.net.http.HttpRequest;
import com.dorvolin.sdk.net.http.ModelCallback;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.ServiceInfo;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.thirdsdk.AliSecurityManager;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class RequestRulesTest extends NetTestBase {

    private final LoginManager login = LoginManager.getInstance();

    @Test
    public void postGivesModelOnStateOneElseFailureAndToast() throws Exception {
        server.addAccount("alice", "pw", null);
        // Turns on the security config so that login requests carry a wToken. The finally block
        // resets initialized so that later tests start uninitialized.
        useConfig("sswlAliSecurity=1");
        AliSecurityManager.appKey = "k";
        AliSecurityManager.init(app);
        try {
            Reply bad = call(r -> login.accountLogin(app, "alice", "no", r));
            assertNull(bad.model);
            // A rejected login fails with code 0 and the server's own message text, and the same
            // text appears as the latest toast.
            assertEquals("0 账号或密码错误", bad.code + " " + bad.msg);
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

            AccountInfo info = ok(r -> login.accountLogin(app, "alice", "pw", r));
            assertEquals("alice account", info.getUserName() + " " + info.getLoginType());
            assertEquals(32, info.getToken().length());
            // Index 1 is the second, successful login, because index 0 is the rejected attempt
            // above.
            PlatformServer.Request sent = server.getRequests("user/login").get(1);
            assertEquals("POST pw", sent.method + " " + sent.params.get("password"));
            // With the security SDK initialized, the request carries a 64-character lowercase hex
            // wToken. The assert message prints the token if it does not match.
            assertTrue(sent.wToken, sent.wToken.matches("[0-9a-f]{64}"));
        } finally {
            setStatic(AliSecurityManager.class, "initialized", false);
        }
    }

    @Test
    public void httpErrorGivesMinus1010WithWaitMessageFor405() {
        server.failNext(405);
        Reply busy = call(r -> login.getServiceInfo(app, r));
        // A 405 gets a fixed wait message with the code in parentheses. Other statuses, such as
        // 500, get the request_exception string followed by the bare status number.
        String wait = "您的操作过于频繁，请等待25分钟后再试（错误码：405）";
        assertEquals("-1010 " + wait, busy.code + " " + busy.msg);
        assertEquals(wait, ShadowToast.getTextOfLatestToast());

        server.failNext(500);
        Reply error = call(r -> login.getServiceInfo(app, r));
        assertEquals("-1010 " + ResUtil.getString(app, "com_dorvolin_toast_request_exception") + 500, error.code + " " + error.msg);
    }

    @Test
    public void nonJsonReplyGivesMinus1010() {
        // pay/h5 answers with a page rather than JSON, so even status 200 is reported as -1010
        // with 200 appended.
        Reply page = call(r -> new HttpRequest(app, new RequestConfig(UrlConstants.BASE_URL + "pay/h5", "POST",
                Collections.emptyMap()), new ModelCallback(r, ServiceInfo::new)).execute());
        assertEquals("-1010 " + ResUtil.getString(app, "com_dorvolin_toast_request_exception") + 200, page.code + " " + page.msg);
    }

    @Test
    public void offlineAnswersMinus404AtOnceWithoutRequest() {
        // With no active network the request fails before anything is sent. The callback has
        // already run when getServiceInfo returns, so reply is checked without waitFor.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Reply reply = new Reply();
        login.getServiceInfo(activity, reply);
        String offline = ResUtil.getString(app, "com_dorvolin_toast_network_unavailable");
        assertEquals("-404 " + offline, reply.code + " " + reply.msg);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests("user/service_info").isEmpty());
    }

    @Test
    public void getSendsParamsAsQueryAndRetriesEmptyReplyAfter3s() {
        // RequestConfig.token is static, and it shows up among the sent parameters next to the
        // caller's own.
        RequestConfig.token = "t1";
        server.setServiceInfo("http://kf/", "");
        // The first reply is empty, so the request retries. The elapsed time of at least 3000 ms
        // and the two recorded requests show exactly one delayed retry.
        server.emptyNext(1);
        long start = System.currentTimeMillis();
        ServiceInfo info = ok(r -> new HttpRequest(app, new RequestConfig(UrlConstants.BASE_URL + UrlConstants.SERVICE_INFO, "GET",
                Collections.singletonMap("q", "中 文&")), new ModelCallback(r, ServiceInfo::new)).execute());
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals("http://kf/", info.getServiceUrl());
        List<PlatformServer.Request> sent = server.getRequests("user/service_info");
        assertEquals(2, sent.size());
        // TreeMap sorts the keys so the comparison does not depend on map order. The value arrives
        // intact, spaces and & included, so it was encoded in the query.
        assertEquals("GET {q=中 文&, token=t1}", sent.get(1).method + " " + new TreeMap<>(sent.get(1).params));
    }
}
