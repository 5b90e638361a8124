/*
 * Tests the floating ball the SDK adds over the game's window after a login: where it is placed,
 * how it half-hides, snaps and saves its spot, and how tapping it opens the user center in a popup
 * window or a dialog. Windows are read from Robolectric's shadow window manager, so a helper such
 * as ball() or popup() is just the top window of a given class. login() signs in through
 * LoginManager and starts LoginFlow, which shows the ball; FloatBallManager is a shared singleton,
 * so resetSide puts its side back after each test.
 */
package com.dorvolin.sdk.module.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.login.LoginFlow;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.web.WebBridge;
import com.dorvolin.testing.SdkTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The window numbers below fit a usable area 320 wide and 470 high with a 40-pixel ball: the right
 * edge is 320 - 40 = 280 and the bottom 470 - 40 = 430.
 */
public class FloatBallTest extends SdkTestCase {

    private Activity act;
    private AccountInfo info;

    @Before
    public void openGame() {
        server.addAccount("u1", "p1", null);
        // visible() attaches the activity's window, so windows added later stack above it.
        act = Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    @After
    public void resetSide() {
        // The first test expects the left side at 0.3, so a side changed by one test must not
        // carry into the next.
        fb().setShowLocation(FloatBallManager.LOCATION_LEFT, 0.3f);
    }

    private static FloatBallManager fb() {
        return FloatBallManager.getInstance();
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
    }

    /** the top window of this type, or null */
    private <T extends View> T window(Class<T> type) {
        List<View> views = views();
        // Scans from the top down and stops before index 0, so the first window in the list is
        // never matched.
        for (int i = views.size() - 1; i > 0; i--) {
            if (views.get(i).getClass() == type) return type.cast(views.get(i));
        }
        return null;
    }

    private ViewGroup ball() {
        return window(FrameLayout.class);
    }

    private ViewGroup popup() {
        List<View> views = views();
        View top = views.get(views.size() - 1);
        // Only the topmost window is checked, so a popup covered by another window reads as null.
        return top.getClass().getName().contains("SswlPopupWindow") ? (ViewGroup) top : null;
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /**
     * Depth-first, returning the first match, which may be the view itself.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private void login() {
        info = null;
        LoginManager.getInstance().login(app, "u1", "p1", new RequestCallback() {
            public void onSuccess(BaseResponse r) { info = (AccountInfo) r; }
            public void onFailure(int code, String msg) { fail(msg); }
        });
        waitFor("login", () -> info != null);
        // Sets the session token before starting the flow, as the user center URL takes it.
        RequestConfig.token = info.getToken();
        LoginFlow.getInstance().start(app, info, false);
        idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(int x0, int y0, int x1, int y1) {
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, x0, y0);
        touch(ball, MotionEvent.ACTION_MOVE, x1, y1);
        touch(ball, MotionEvent.ACTION_UP, x1, y1);
        // The one-second idle lets the snap animation and the position save finish.
        idleFor(1000);
    }

    private void tap() {
        // A down and up on one spot with no move counts as a tap.
        drag(5, 150, 5, 150);
    }

    private String url(View page) {
        return shadowOf(find(page, WebView.class)).getLastLoadedUrl();
    }

    private void closePage(View page, boolean canRestore) {
        ((WebBridge) shadowOf(find(page, WebView.class)).getJavascriptInterface("sdkBridge")).close(canRestore);
        idle();
    }

    @Test
    public void loginShowsBallAtDefaultSpotThatHalfHidesAfter3sAndALongPressOpensIt() {
        login();
        View ball = ball();
        assertEquals(0, lp(ball).x);
        // The default spot is the left edge, with y = (470 - 40) * 0.3 = 129.
        assertEquals((int) ((470 - 40) * 0.3f), lp(ball).y);
        idleFor(2900);
        assertEquals(0, lp(ball).x);
        idleFor(500);
        // After about 3 s the ball slides half off the edge, to -20, half of its width, and fades
        // to half alpha.
        assertEquals(-20, lp(ball).x);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 150);
        idleFor(500);
        // Holding for 500 ms before lifting opens the popup.
        touch(ball, MotionEvent.ACTION_UP, 5, 150);
        assertNotNull(popup());
    }

    @Test
    public void savedPositionPicksTheSideUnlessOffScreen() {
        PrefsUtils.saveFloatBallPosition(app, 280, 60);
        fb().show();
        View ball = ball();
        assertEquals(280, lp(ball).x);
        assertEquals(60, lp(ball).y);
        idleFor(3500);
        // A saved x of 280 sits on the right edge, and half-hiding moves it to 280 + 20 = 300.
        assertEquals(300, lp(ball).x);

        PrefsUtils.saveFloatBallPosition(app, 400, 60);
        fb().show();
        assertEquals(2, views().size());
        // A saved x of 400 is off screen, so the ball falls back to the default spot, left at y
        // 129, and still only one ball window is added.
        assertEquals(0, lp(ball()).x);
        assertEquals(129, lp(ball()).y);
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndIsSaved() {
        fb().show();
        drag(5, 150, 250, 300);
        // Traced: from (0, 129) a move of (245, 150) gives (245, 279); 245 is nearer the right
        // edge 280 than the left 0, so x snaps to 280 and y stays 279.
        assertEquals(280, lp(ball()).x);
        assertEquals(279, lp(ball()).y);
        assertEquals(280, PrefsUtils.getPrefs(app).getInt("float_ball_x", -1));
        assertEquals(279, PrefsUtils.getPrefs(app).getInt("float_ball_y", -1));
        drag(300, 300, 100, 280);
        // A move of (-200, -20) gives (80, 259), nearer the left edge, so x becomes 0.
        assertEquals(0, lp(ball()).x);
        assertEquals(259, lp(ball()).y);
        assertEquals(0, PrefsUtils.getPrefs(app).getInt("float_ball_x", -1));

        PrefsUtils.saveFloatBallPosition(app, -1, -1);
        fb().setShowLocation(FloatBallManager.LOCATION_TOP, 0.5f);
        fb().show();
        // On the top side at 0.5 the ball starts at x = (320 - 40) * 0.5 = 140, y = 0.
        assertEquals(140, lp(ball()).x);
        assertEquals(0, lp(ball()).y);
        drag(150, 5, 170, 400);
        assertEquals(160, lp(ball()).x);
        // A move of (20, 395) gives (160, 395); the bottom edge is 35 away, nearer than any other,
        // so y snaps to 430 and x stays 160.
        assertEquals(430, lp(ball()).y);
    }

    @Test
    public void tapOpensUserCenterOfTheSessionAndClosingBringsBallBack() {
        login();
        tap();
        ViewGroup popup = popup();
        assertNull(ball());
        // The popup replaces the ball, and its page is opened with the session's token and user
        // id.
        assertTrue(url(popup).startsWith(UrlConstants.BASE_URL + "user_center/page?token=" + info.getToken() + "&user_id=" + info.getUserId()));

        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key is passed to the page as a JavaScript call rather than closing the popup.
        assertEquals("javascript:android_back()", url(popup));

        WebView page = find(popup, WebView.class);
        Uri[][] picked = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        Uri file = Uri.parse("content://pics/1");
        // The chooser starts an activity for result; feeding that request code to onActivityResult
        // hands the picked file to the page's callback.
        fb().onActivityResult(shadowOf(act).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        // Closing with canRestore true brings the ball back; false leaves only the game's own
        // window.
        closePage(popup, true);
        assertNull(popup());
        assertNotNull(ball());
        tap();
        closePage(popup(), false);
        assertEquals(1, views().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void fullScreenDeviceOpensTheDialog() {
        login();
        tap();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(ball());
        View page = dialog.getWindow().getDecorView();
        assertTrue(url(page).contains("token=" + info.getToken()));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:android_back()", url(page));
        closePage(page, true);
        assertFalse(dialog.isShowing());
        assertNotNull(ball());
    }

    @Test
    public void redPointFollowsUnreadCountAfterUserCenterCloses() {
        server.setUnreadCount("u1", 3);
        login();
        ImageView redPoint = ball().findViewById(ResUtil.getId(act, "iv_red_point"));
        assertEquals(View.GONE, redPoint.getVisibility());
        tap();
        closePage(popup(), true);
        // With an unread count of 3 the red point shows once the user center closes, and hides
        // again after the count drops to 0.
        waitFor("red point", () -> redPoint.getVisibility() == View.VISIBLE);
        server.setUnreadCount("u1", 0);
        tap();
        closePage(popup(), true);
        waitFor("no red point", () -> redPoint.getVisibility() == View.GONE);
    }

    private View awaitBubble() {
        waitFor("bubble", () -> {
            // Idles in 100 ms steps, so the bubble appears some time after login rather than at
            // once.
            idleFor(100);
            return window(LinearLayout.class) != null;
        });
        return window(LinearLayout.class);
    }

    @Test
    public void bubbleShowsBesideTheBallForItsSecondsAndOpensUserCenterWithItsJson() {
        server.setBubble(1, "Gift", "", 0, 2, "{\"id\":7}");
        login();
        View bubble = awaitBubble();
        assertEquals("Gift", find(bubble, TextView.class).getText().toString());
        // The bubble sits beside the ball, at x 50 with the ball on the left edge.
        assertEquals(50, lp(bubble).x);
        idleFor(1700);
        assertNotNull(bubble.getParent());
        idleFor(400);
        // It is still shown at 1.7 s and gone by 2.1 s, the two seconds it was given.
        assertNull(bubble.getParent());

        login();
        awaitBubble().performClick();
        assertNull(window(LinearLayout.class));
        // Clicking the bubble closes it and opens the user center with its JSON added,
        // URL-encoded, to the address.
        assertTrue(url(popup()).endsWith("&bubble_json=" + Uri.encode("{\"id\":7}")));
    }

    @Test
    public void fingerGuideShowsUntilTheBallIsTapped() {
        server.setBubble(0, "", "", 0, 0, "");
        fb().setGuideEnabled(true);
        login();
        waitFor("guide", () -> window(ImageView.class) != null);
        tap();
        assertNull(window(ImageView.class));
        closePage(popup(), true);
        // Runs async tasks inline, so the work the next login starts is finished before the check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        login();
        // Once the ball has been tapped, the finger guide stays hidden on later logins.
        assertNull(window(ImageView.class));
    }

    @Test
    public void releaseRemovesEverythingAndStopsTheTimers() {
        server.setBubble(1, "Gift", "", 0, 2, "{}");
        login();
        awaitBubble();
        fb().release();
        assertEquals(1, views().size());
        idleFor(10000);
        // After release only the game's window remains, and 10 s later nothing has come back, so
        // the bubble and hide timers were stopped.
        assertEquals(1, views().size());

        login();
        tap();
        fb().release();
        // Release also removes an open user center popup.
        assertEquals(1, views().size());
    }
}
