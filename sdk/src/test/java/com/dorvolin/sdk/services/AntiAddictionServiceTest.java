/*
 * Exercises AntiAddictionService's play-time limit and the 22:00 curfew through the dialogs it
 * shows and the prefs it saves. Most tests create the service under Robolectric, set its uid and
 * limit fields reflectively and call the private checkPlayTimeLimit directly, so the service's
 * minute-long sleeps never run. The expected dialog text comes from comparing minutes left with
 * minutes to 22:00. Because the clock moves during a check, the distance to 22:00 is read before
 * and after, and either result is accepted.
 */
package com.dorvolin.sdk.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.testing.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;

public class AntiAddictionServiceTest extends SdkTestCase {

    private static final String UID = "u1";

    @Before
    public void openGame() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    /** A created service checking the limit as onHandleIntent does, without its minute-long sleeps. */
    private ServiceController<AntiAddictionService> check(int limit, int played, long lastCheck) throws Exception {
        // Seeds the prefs before create, so the service reads this play time and last check time
        // for UID.
        PrefsUtils.savePlayTime(app, UID, played);
        PrefsUtils.saveLastCheckTime(app, UID, lastCheck);
        ServiceController<AntiAddictionService> service = Robolectric.buildService(AntiAddictionService.class).create();
        set(service.get(), "uid", UID);
        set(service.get(), "limitTotalPlayTime", limit);
        Method check = AntiAddictionService.class.getDeclaredMethod("checkPlayTimeLimit");
        check.setAccessible(true);
        check.invoke(service.get());
        // Runs pending main-looper work, so any dialog the check posted exists before the caller
        // asserts.
        idle();
        return service;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(AntiAddictionService.class, name).set(target, value);
    }

    /**
     * Builds today's 22:00 in local time and returns the fractional minutes until then, for
     * example 30.0 at 21:30. The value is negative after 22:00.
     */
    private static float minutesTo22() {
        Date now = new Date();
        return (new Date(now.getYear(), now.getMonth(), now.getDate(), 22, 0, 0).getTime() - now.getTime()) / 60000f;
    }

    private String expected(float left, float toCurfew, boolean runOut) {
        // The curfew wins only when it is strictly nearer than the limit. With 20 minutes left and
        // 15.4 minutes to 22:00, minutes is 15 and the curfew_left text is expected. With 40
        // minutes to 22:00, the time_left text with 20 is expected.
        boolean curfew = toCurfew < left;
        int minutes = runOut ? 0 : Math.round(curfew ? toCurfew : left);
        // At zero minutes or fewer, a non-curfew message uses the limit key instead of time.
        // runOut forces zero, so the _reached string is expected.
        String name = "com_dorvolin_anti_addiction_" + (curfew ? "curfew" : minutes <= 0 ? "limit" : "time");
        return minutes <= 0 ? ResUtil.getString(app, name + "_reached") : String.format(ResUtil.getString(app, name + "_left"), minutes);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(ShadowDialog.getLatestDialog().getContext(), "tv_content"))).getText().toString();
    }

    private void assertDialog(float left, float before, float after, boolean runOut) {
        String text = dialogText();
        // Either the before or the after curfew distance may have produced the dialog, so a match
        // with either one passes.
        assertTrue(text, text.equals(expected(left, before, runOut)) || text.equals(expected(left, after, runOut)));
    }

    @Test
    public void startedForUidWithLimitReachedShowsDialogAtOnce() {
        PrefsUtils.savePlayTime(app, UID, 60);
        PrefsUtils.saveLastCheckTime(app, UID, System.currentTimeMillis());
        Intent start = new Intent(app, AntiAddictionService.class).putExtra("uid", UID).putExtra("limit_total_play_time", 60);
        // startCommand delivers the uid and limit_total_play_time extras. The dialog is awaited
        // because the check does not finish on the test thread.
        Robolectric.buildService(AntiAddictionService.class, start).create().startCommand(0, 1);
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(ResUtil.getString(app, "com_dorvolin_anti_addiction_limit_reached"), dialogText());
        // The limit is saved under limit_play_time_ followed by the uid, and the played 60 minutes
        // are left unchanged.
        assertEquals(60, PrefsUtils.getPrefs(app).getInt("limit_play_time_" + UID, 0));
        assertEquals(60, PrefsUtils.getPlayTime(app, UID));
    }

    @Test
    public void fewMinutesLeftAreToldAndToldAgainWhenTheyRunOut() throws Exception {
        float before = minutesTo22();
        ServiceController<AntiAddictionService> service = check(60, 40, System.currentTimeMillis());
        float after = minutesTo22();
        assertDialog(20, before, after, false);
        // Waits the whole minutes until the limit or the curfew comes, whichever is first. At or
        // after 22:00 the wait is not positive, so only the first dialog is checked.
        long wait = (long) Math.ceil(Math.min(20, before)) * 60000;
        if (wait > 0) {
            Dialog first = ShadowDialog.getLatestDialog();
            set(service.get(), "lastCheckTime", System.currentTimeMillis() - wait);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait + 2000));
            assertNotSame(first, ShadowDialog.getLatestDialog());
            assertDialog(20, before, after, true);
        }
    }

    @Test
    public void curfewBeforeTheLimitIsToldInstead() throws Exception {
        float before = minutesTo22();
        check(1440, 0, System.currentTimeMillis());
        float after = minutesTo22();
        // The curfew notice is only expected within 30 minutes of 22:00, so the looper is first
        // advanced to that point plus 2 s.
        if (before > 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) ((before - 30) * 60000) + 2000));
        }
        assertDialog(1440, before, after, false);
    }

    @Test
    public void playTimeIsResetOnlyOnALaterDay() throws Exception {
        long now = System.currentTimeMillis();
        check(600, 50, now);
        assertEquals(50, PrefsUtils.getPlayTime(app, UID));
        // A last check two days back falls on an earlier day, so play time is reset to 0 and the
        // last check time moves to now.
        check(600, 50, now - 2 * 24 * 3600 * 1000L);
        assertEquals(0, PrefsUtils.getPlayTime(app, UID));
        assertTrue(PrefsUtils.getLastCheckTime(app, UID) >= now);
    }

    @Test
    public void stoppingSavesMinutesPlayedSoFar() throws Exception {
        ServiceController<AntiAddictionService> service = check(600, 50, System.currentTimeMillis());
        set(service.get(), "tempStartTime", System.currentTimeMillis() - 7 * 60000L);
        service.destroy();
        assertEquals(57, PrefsUtils.getPlayTime(app, UID));
    }
}
