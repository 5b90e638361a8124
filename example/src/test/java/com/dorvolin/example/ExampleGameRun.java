/*
 * Runs the example game under Robolectric against a local PlatformServer whose address replaces
 * the SDK's base URL before any SDK code runs. A single test clicks through login, role upload,
 * pay, logout and exit. Because Robolectric does not launch started Activities, the test picks up
 * each Intent the game starts and builds that Activity itself. Server replies are delivered on the
 * main looper, so the helpers keep idling it with short real sleeps in between.
 */
package com.dorvolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.pay.activity.PayActivity;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.RoleUtils;
import com.dorvolin.standin.PlatformServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: runs the example game in Robolectric (the host) against the stand-in platform server,
 * playing the user on the SDK's pages, and prints each callback the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /**
     * Shared by every test in the class; created and started in startServer and stopped in
     * stopServer.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlatformServer();
        // Before the Application starts: the config's baseUrl is replaced by the stand-in's address.
        UrlConstants.BASE_URL = server.start();
        System.out.println("[run] stand-in platform server at " + UrlConstants.BASE_URL);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void playTheGame() throws Exception {
        // setup() takes MainActivity through create, start and resume, and the waitFor call idles
        // the main looper once so init can reply.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        waitFor(() -> true);

        game.loginButton.performClick();
        // The login click only records an Intent; the page Activity is built from it here so that
        // its top fragment can be used.
        PageContainerActivity page = Robolectric.buildActivity(PageContainerActivity.class, nextStarted(game)).setup().get();
        BaseFragment shown = page.getTopFragment();
        System.out.println("[run] login opened " + page.getClass().getSimpleName() + " showing " + shown.getClass().getSimpleName());
        ((EditText) shown.getView().findViewById(ResUtil.getId(page, "et_account"))).setText("player01");
        ((EditText) shown.getView().findViewById(ResUtil.getId(page, "et_pwd"))).setText("secret123");
        // Fills the account and password fields and presses register, then waits up to about 2 s
        // for the page to finish.
        shown.getView().findViewById(ResUtil.getId(page, "btn_register")).performClick();
        waitFor(page::isFinishing);
        // Pausing and resuming sends onPause and onResume through MainActivity to the SDK, as
        // returning from the login page would.
        controller.pause().resume();

        game.roleButton.performClick();
        System.out.println("[run] role saved: " + RoleUtils.getRoleInfo().getServerName() + " / " + RoleUtils.getRoleInfo().getRoleName());

        game.payButton.performClick();
        // The pay page's Intent carries the order number and page URL as the extras "order_sn" and
        // "h5_url".
        Intent payIntent = nextStarted(game);
        String orderSn = payIntent.getStringExtra("order_sn");
        System.out.println("[run] pay page " + payIntent.getStringExtra("h5_url"));
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        // Marks the order paid on the server while the pay page is still open, before it is
        // finished and destroyed.
        server.markPaid(orderSn);
        System.out.println("[run] the player pays order " + orderSn + " and closes the pay page");
        pay.get().finish();
        pay.pause().stop().destroy();
        // With a condition that is never true this runs all 100 rounds, about 2 s, letting queued
        // replies run.
        waitFor(() -> false);

        // Advances the main looper's clock by 3 s and runs any delayed tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.logoutButton.performClick();
        waitFor(() -> false);
        game.exitButton.performClick();
        controller.pause().stop().destroy();
    }

    /**
     * Up to 500 rounds of idling the looper, polling the Application for a started Intent and
     * sleeping 20 ms, about 10 s in all; returns null if nothing was started.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        return intent;
    }

    /** Runs the main looper (requests answer there) for up to 2 s, or until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // 100 rounds with a 20 ms sleep give the 2 s limit; the condition is checked right after
        // each idle, so a condition that is already true returns after one idle.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
