/*
 * Drives SSWLSdkApi with channel id 15 and sswlKwai set, and checks what reaches the recording
 * Channel15Sdk, the game's GameCallback and TurboAgent's event list. Every test first runs
 * startApp, which sets the config, saves the channel info and initialises the API in the order a
 * game would. It then takes the channel that init built through Channel15Sdk.last. Tests either
 * call the API or fire the channel's stored callback to play the channel's side. Server round
 * trips are awaited with waitFor.
 */
package com.dorvolin.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.kwai.monitor.log.TurboAgent;
import com.dorvolin.template.api.LoginData;
import com.dorvolin.template.bean.PayParam;
import com.dorvolin.template.channel.Channel15Sdk;
import com.dorvolin.template.utils.SdkUtils;
import com.dorvolin.testing.GameCallback;
import com.dorvolin.testing.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeMap;

/** Channel 15 (Channel15Sdk of the test tree) with the official channel as the extra channel. */
public class ExtraChannelTest extends SdkTestCase {

    private SSWLSdkApi api;
    private final GameCallback callback = new GameCallback();
    private ActivityController<Activity> controller;
    private Activity game;
    private Channel15Sdk channel;

    private void startApp() throws Exception {
        // The config is in place before the SDK is touched, so the API starts with channel 15 and
        // the sswlKwai switch on.
        useConfig("channelId=15", "sswlKwai=1");
        SdkUtils.saveChannelInfo(app, "1");
        api = SSWLSdkApi.getInstance();
        api.attachBaseContext(app);
        api.initApplication(app);
        controller = Robolectric.buildActivity(Activity.class).create();
        game = controller.get();
        api.init(game, callback);
        // The channel's constructor stored itself in last. Clearing calls drops attach,
        // initApplication and init from start-up, so each assertion sees only what the test
        // caused.
        channel = Channel15Sdk.last;
        channel.calls.clear();
    }

    @Test
    public void lifecycleReachesTheChannelAndTheExtraChannel() throws Exception {
        startApp();
        // Channel15Sdk.init calls onInitSuccess at once, and the SDK passes it on to the game.
        assertEquals("[initSuccess]", callback.calls.toString());
        // The real lifecycle produces the launch* calls on the channel. launchCreate is absent
        // because the activity was created before calls was cleared.
        controller.start().resume().pause().stop().destroy();
        // This drops the page events the controller's lifecycle produced. The onPageResume and
        // onPagePause expected below therefore come from the direct api.onResume and api.onPause
        // calls.
        TurboAgent.events.clear();
        Intent intent = new Intent();
        api.onStart(game);
        api.onRestart(game);
        api.onResume(game);
        api.onPause(game);
        api.onStop(game);
        api.onDestroy(game);
        api.onNewIntent(game, intent);
        // Request codes 7 and 8 reappear in the recorded text as "result 7" and "permissions 8",
        // which shows the arguments are passed through.
        api.onActivityResult(game, 7, 0, intent);
        api.onRequestPermissionsResult(game, 8, new String[0], new int[0]);
        api.onLaunchRestart(game);
        api.onLaunchNewIntent(game, intent);
        assertEquals("[launchStart, launchResume, launchPause, launchStop, launchDestroy, start, restart, resume, pause, stop,"
                + " destroy, newIntent, result 7, permissions 8, launchRestart, launchNewIntent]", channel.calls.toString());
        assertEquals("[onPageResume Activity, onPagePause Activity]", TurboAgent.events.toString());

        // Putting a second Channel15Sdk into the private extraChannelSdk field makes the API
        // forward to it as well. Constructing it also overwrites Channel15Sdk.last.
        Channel15Sdk extra = new Channel15Sdk();
        field(SdkApiImpl.class, "extraChannelSdk").set(api, extra);
        api.onNewIntent(game, intent);
        api.onLaunchNewIntent(game, intent);
        assertEquals("[newIntent, launchNewIntent]", extra.calls.toString());
        // Channel15Sdk.exit always answers true, and the API is expected to hand that answer back.
        assertTrue(api.exit(game));
    }

    @Test
    public void channelLoginsAreVerifiedByTheServerAnd404IsReported() throws Exception {
        startApp();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", "77");
        // channel.callback is the ChannelCallback the SDK gave to init. A channel login whose
        // params carry userId 77 comes back from the server as user name ch_77.
        channel.callback.onLoginSuccess(new LoginData(false, "channel user", params));
        waitFor("login", () -> callback.loginResult != null);
        assertEquals("ch_77", callback.loginResult.getUserName());

        // Without userId the login is refused. The SDK reacts with a logout on the channel and
        // sends no loginFail to the game, as the final list shows.
        params.remove("userId");
        channel.callback.onLoginSuccess(new LoginData(false, "channel user", params));
        waitFor("logout", () -> channel.calls.contains("logout"));

        // Failure code 404 is reported to the server on user/login_not_found exactly once, and
        // reaches the game as loginFail 404.
        channel.callback.onLoginFail("404");
        waitFor("not found", () -> server.getRequests("user/login_not_found").size() == 1);
        assertEquals("[initSuccess, loginSuccess, loginFail 404]", callback.calls.toString());
    }

    @Test
    public void payWithAnExpiredSessionOffersToLogInAgain() throws Exception {
        // No login happens, so pay meets an expired session. A dialog appears, and its positive
        // button leads to a logout on the channel.
        startApp();
        PayParam param = new PayParam();
        param.setPrice(100);
        param.setCount(1);
        api.pay(game, param);
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted so the logout reaches the channel before the assertion.
        idle();
        assertEquals("[logout]", channel.calls.toString());
    }

    @Test
    public void aRefusedOrderReachesTheGameAsPayFail() throws Exception {
        startApp();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", "77");
        channel.callback.onLoginSuccess(new LoginData(false, "channel user", params));
        waitFor("login", () -> callback.loginResult != null);
        // A PayParam with nothing set is refused by the server, and the server's message reaches
        // the game after the payFail prefix.
        api.pay(game, new PayParam());
        waitFor("pay fail", () -> callback.calls.contains("payFail 金额错误"));
    }
}
