/*
 * Tests that ForegroundWatcher shows a warning toast some time after onPause unless onResume comes
 * first. waitForWarning polls until any toast exists and then checks that its text is WARNING.
 */
package com.dorvolin.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorvolin.testing.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForegroundWatcherTest extends SdkTestCase {

    private static final String WARNING = "程序切换至后台运行，请注意观察运行环境是否安全！";

    private void waitForWarning() {
        waitFor("warning", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(WARNING, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseWithoutResumeWarns() {
        ForegroundWatcher.getInstance().onPause(Robolectric.buildActivity(Activity.class).setup().get());
        waitForWarning();
    }

    @Test
    public void resumeInTimeCancelsWarning() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForegroundWatcher watcher = ForegroundWatcher.getInstance();
        watcher.onPause(activity);
        // The resume right after the first pause cancels that warning, and the second pause then
        // warns. The sleep plus idle give a wrongly kept first warning time to appear, so a count
        // of 1 proves only one was shown.
        watcher.onResume();
        watcher.onPause(activity);
        waitForWarning();
        Thread.sleep(200);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
