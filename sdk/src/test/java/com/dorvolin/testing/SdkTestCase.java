/*
 * A JUnit base class run under Robolectric. Before each test it clears the SDK's singletons and
 * static flags by reflection, then starts a new PlatformServer whose URL becomes
 * UrlConstants.BASE_URL. After each test it waits for HTTP work in flight to drain before stopping
 * the server. Subclasses use useConfig to replace the SDK's config, field and setStatic for
 * private fields, and idle and waitFor to pump the main looper where answers arrive.
 */
package com.dorvolin.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.standin.PlatformServer;
import com.dorvolin.live.impl.AudienceManagerImpl;
import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK's tests: a fresh stand-in platform server per test, the SDK's static state
 * reset (Robolectric keeps static fields between tests), and waiting for background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /** Singletons the SDK keeps in a static field, with the field's name. */
    private static final String[][] SINGLETONS = {
            {"com.dorvolin.template.SSWLSdkApi", "instance"},
            {"com.dorvolin.sdk.module.core.SdkManager", "instance"},
            {"com.dorvolin.sdk.module.login.LoginManager", "instance"},
            {"com.dorvolin.sdk.module.login.LoginFlow", "instance"},
            {"com.dorvolin.sdk.module.login.GuestAccountHelper", "instance"},
            {"com.dorvolin.sdk.module.antiaddction.AntiAddictionManager", "instance"},
            {"com.dorvolin.sdk.module.usercenter.UserCenterManager", "instance"},
            {"com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager", "sInstance"},
            {"com.dorvolin.sdk.module.request.RequestManager", "instance"},
            {"com.dorvolin.sdk.module.report.ReportManager", "instance"},
            {"com.dorvolin.sdk.module.download.DownloadManager", "instance"},
            {"com.dorvolin.sdk.module.download.db.DownloadDao", "instance"},
            {"com.dorvolin.sdk.thirdsdk.LiveRoomManager", "instance"},
            {"com.dorvolin.sdk.thirdsdk.PhoneNumberAuthManager", "instance"},
            {"com.dorvolin.sdk.thirdsdk.oaid.OaidManager", "instance"},
            {"com.dorvolin.sdk.util.ForegroundWatcher", "instance"},
            {"com.dorvolin.sdk.util.UserCenterUrlBuilder", "sInstance"},
            {"com.dorvolin.sdk.util.ConfigUtils", "sConfig"},
    };

    protected PlatformServer server;
    protected Application app;

    @Before
    public void startServerAndResetSdk() throws Exception {
        // Nulls each static instance, so a test starts without objects built in an earlier one.
        for (String[] singleton : SINGLETONS) {
            setStatic(Class.forName(singleton[0]), singleton[1], null);
        }
        // Resets the initialized flag of each report wrapper, so the next start initialises it
        // again.
        for (String wrapper : new String[]{"AliSecurityManager", "GdtReporter", "KwaiReporter", "TalkingDataHelper", "TodayTopHelper", "UcSdkHelper"}) {
            setStatic(Class.forName("com.dorvolin.sdk.thirdsdk." + wrapper), "initialized", false);
        }
        GDTAction.actions.clear();
        TurboAgent.events.clear();
        TCAgent.events.clear();
        AppLog.events.clear();
        GismSDK.events.clear();
        setStatic(AudienceManagerImpl.class, "instance", null);
        AudienceManagerImpl.events.clear();
        AudienceManagerImpl.setEnterResult(0, null);
        // Resets the started count. The listeners list is emptied in place rather than replaced,
        // because it lives in a static field that is read directly.
        setStatic(CurrentActivity.class, "sStartedCount", 0);
        ((java.util.List<?>) field(CurrentActivity.class, "sListeners").get(null)).clear();
        setStatic(Class.forName("com.dorvolin.template.SdkApiImpl"), "callback", null);
        setStatic(Class.forName("com.dorvolin.template.SdkApiImpl"), "channelId", 0);
        setStatic(Class.forName("com.dorvolin.template.SdkApiImpl"), "hasExtraChannel", false);
        com.dorvolin.sdk.net.request.RequestConfig.token = "";
        com.dorvolin.sdk.module.login.LoginFlow.listener = null;
        com.dorvolin.sdk.module.login.LoginFlow.pendingInfo = null;
        com.dorvolin.sdk.module.login.activity.PageContainerActivity.forceAccountLogin = false;
        com.dorvolin.sdk.module.login.activity.PageContainerActivity.isShowing = false;
        server = new PlatformServer();
        // BASE_URL is set before the test body runs, so every SDK request goes to this test's
        // server.
        UrlConstants.BASE_URL = server.start();
        app = RuntimeEnvironment.getApplication();
        // Runs after the resets above, so tracking starts from a zero count and no listeners.
        CurrentActivity.init(app);
    }

    /** Stops the server once the requests still running have been answered (a stopped server makes them retry for 42 s). */
    @After
    public void stopServer() throws Exception {
        // Reads the private executor that runs HttpRequest's work.
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor)
                field(com.dorvolin.sdk.net.http.HttpRequest.class, "sExecutor").get(null);
        // Needs both no active task and an empty queue, because a queued request does not yet
        // count as active.
        waitFor("requests in flight", () -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        server.stop();
    }

    /** Replaces the config the game ships (assets/sswl_config.properties) with these key=value pairs. */
    protected static void useConfig(String... keyValues) throws Exception {
        Properties config = new Properties();
        for (String keyValue : keyValues) {
            // Splits at the first '=' only, so a value may contain further '=' signs. A pair
            // without '=' gives -1 here, and substring then throws.
            int eq = keyValue.indexOf('=');
            config.setProperty(keyValue.substring(0, eq), keyValue.substring(eq + 1));
        }
        // Replaces the whole config, so any key not listed is absent for the SDK.
        setStatic(com.dorvolin.sdk.util.ConfigUtils.class, "sConfig", config);
    }

    /** A field of the SDK's that the tests read or set, made accessible. */
    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    protected static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests post their answers there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15 s limit is measured by wall clock. The condition is checked after every idle, so
        // one that already holds returns after a single idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause gives background threads time to post their replies before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
