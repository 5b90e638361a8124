/*
 * Tests how OaidManager picks an OaidProvider from the sswlOaid settings and how providers answer
 * through OaidCallback. MdidSdkHelper is used with a result code and oaid that the test sets, and
 * its initCount counts how often it was asked. answers records every callback answer in order,
 * with a failure written as "fail". A fetched oaid is saved through PrefsUtils; after that,
 * requests are answered from this cache, and KwaiReporter hands the cached value to TurboAgent.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.dorvolin.sdk.callback.OaidCallback;
import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.thirdsdk.KwaiReporter;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.testing.SdkTestCase;
import com.kwai.monitor.log.TurboAgent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OaidManagerTest extends SdkTestCase {

    private final List<String> answers = new ArrayList<>();
    private final OaidCallback callback = new OaidCallback() {
        @Override public void onSuccess(String oaid) { answers.add(oaid); }
        @Override public void onFail(String msg) { answers.add("fail"); }
    };

    @Test
    public void startFetchesTheOaidThenTheCacheAnswersAndKwaiReadsIt() throws Exception {
        // The oaid is fetched as part of init, and the answer arrives asynchronously, so the test
        // polls the cache rather than a callback.
        MdidSdkHelper.setResult(1008614, "oaid-1");
        useConfig("sswlOaid200=1", "sswlKwai=1");
        SdkManager.getInstance().init(app);
        assertTrue(OaidManager.getInstance() instanceof Oaid200Provider);
        waitFor("oaid", () -> "oaid-1".equals(PrefsUtils.getCachedOaid(app)));

        // The result is switched to another code and oaid. Receiving oaid-1 with initCount
        // unchanged shows that the cache answered without asking MdidSdkHelper.
        int asked = MdidSdkHelper.initCount;
        MdidSdkHelper.setResult(0, "oaid-2");
        OaidManager.getInstance().getOaid(app, callback);
        assertEquals("[oaid-1]", answers.toString());
        assertEquals(asked, MdidSdkHelper.initCount);
        KwaiReporter.onAppActive();
        assertEquals("oaid-1", TurboAgent.lastOaid);
        // Two server events are expected from this start with Kwai on; waiting for them keeps late
        // reports out of the next test.
        waitFor("reports", () -> server.getEvents().size() == 2);
        // initialized is static, so it is reset here; otherwise it would carry into later tests.
        KwaiReporter.initialized = false;
    }

    @Test
    public void anAsynchronousAnswerIsNoFailure() {
        MdidSdkHelper.setResult(1008614, "oaid-3");
        // getOaid returns true even though the answer only comes later through the callback.
        assertTrue(new MdidOaidProvider().getOaid(app, callback));
        waitFor("oaid", () -> answers.contains("oaid-3"));
        assertEquals("[oaid-3]", answers.toString());
    }

    @Test
    public void settingsPickTheProviderWhichFailsOnErrorCodesAndSavesAnswers() throws Exception {
        // Each case pairs comma-joined settings with the provider expected. sswlOaid200 wins over
        // sswlOaid1026, which wins over sswlOaid1025, and with no oaid setting the plain
        // MdidOaidProvider is chosen.
        String[][] cases = {{"sswlOaid1026=1,sswlOaid200=1", "Oaid200Provider"}, {"sswlOaid1025=1,sswlOaid1026=1", "Oaid1026Provider"},
                {"sswlOaid1025=1", "MdidStatusOaidProvider"}, {"gameId=1", "MdidOaidProvider"}};
        for (String[] c : cases) {
            useConfig(c[0].split(","));
            // Clearing the singleton by reflection makes getInstance choose again under the new
            // settings.
            setStatic(OaidManager.class, "instance", null);
            OaidProvider provider = OaidManager.getInstance();
            assertEquals(c[1], provider.getClass().getSimpleName());
            // Emptying the cache makes the provider ask MdidSdkHelper instead of answering from an
            // oaid saved by the previous case.
            PrefsUtils.saveOaid(app, "");
            answers.clear();
            // The first result code must give "fail". A second call with code 0, using the class
            // name as the oaid, must then succeed and be cached.
            MdidSdkHelper.setResult(1008612, "x");
            provider.getOaid(app, callback);
            MdidSdkHelper.setResult(0, c[1]);
            provider.getOaid(app, callback);
            assertEquals("[fail, " + c[1] + "]", answers.toString());
            assertEquals(c[1], PrefsUtils.getCachedOaid(app));
        }
    }
}
