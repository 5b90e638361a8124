package com.dorvolin.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.testing.GameCallback;
import com.dorvolin.testing.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfficialChannelTest extends SdkTestCase {

    @Test
    public void startInitAndLoginOpenTheLoginPage() {
        server.setSwitch("is_show_phone_login", true);
        SSWLSdkApi api = SSWLSdkApi.getInstance();
        api.attachBaseContext(app);
        api.initApplication(app);
        waitFor("switches", () -> PrefsUtils.getPrefs(app).getBoolean("is_show_phone_login", false));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCallback callback = new GameCallback();
        api.init(game, callback);
        assertEquals("[initSuccess]", callback.calls.toString());

        api.login(game);
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PageContainerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(callback.calls.size() == 1);
    }
}
