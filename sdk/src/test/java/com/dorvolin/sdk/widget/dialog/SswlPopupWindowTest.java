/*
 * Tests SswlPopupWindow, which is added as its own window through the activity's WindowManager.
 * popup builds one with arguments 10, 20, 200, 100, gravity TOP and the given focusable flag, and
 * records back presses and dismissals in told. shown attaches a TextView and returns the root of
 * the popup's window, whose LayoutParams carry the position and flags. flags masks off
 * FLAG_HARDWARE_ACCELERATED, so assertions compare only the flags chosen through the popup's
 * setters.
 */
package com.dorvolin.sdk.widget.dialog;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvolin.testing.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class SswlPopupWindowTest extends SdkTestCase {

    private Activity activity;
    private final StringBuilder told = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SswlPopupWindow popup(boolean focusable) {
        return new SswlPopupWindow(activity, 10, 20, 200, 100, Gravity.TOP, focusable)
                .setOnBackKeyListener(() -> told.append("back "))
                .setOnDismissListener(() -> told.append("dismissed "));
    }

    private View shown(SswlPopupWindow window) {
        TextView content = new TextView(activity);
        window.show(content, 0);
        assertTrue(window.isShowing());
        return content.getRootView();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch is at y 5 and the given x; at x -5 it lies left of the content, so it counts
        // as outside.
        return MotionEvent.obtain(now, now, action, x, 5, 0);
    }

    private static int flags(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).flags
                & ~WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    @Test
    public void showsInOwnWindowWithChosenFlags() {
        int before = windows().size();
        View root = shown(popup(false));
        assertEquals(before + 1, windows().size());
        assertEquals(10, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        // The default for a non-focusable popup: not focusable, not touch modal, laid out in
        // screen, and watching outside touches.
        assertEquals(FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_IN_SCREEN | FLAG_WATCH_OUTSIDE_TOUCH, flags(root));
        // Focusable popups drop FLAG_NOT_FOCUSABLE, and each setter adds or removes its own flag.
        assertEquals(FLAG_LAYOUT_NO_LIMITS | FLAG_LAYOUT_IN_SCREEN, flags(shown(popup(true).setLayoutNoLimits(true).setNotTouchModal(false)
                .setWatchOutsideTouch(false))));
        // setDismissOnOutsideTouch(true) brings FLAG_WATCH_OUTSIDE_TOUCH back, even after
        // setWatchOutsideTouch(false).
        assertEquals(FLAG_LAYOUT_IN_SCREEN | FLAG_WATCH_OUTSIDE_TOUCH, flags(shown(popup(true).setNotTouchModal(false).setWatchOutsideTouch(false)
                .setDismissOnOutsideTouch(true))));
    }

    @Test
    public void backKeyReachesListener() {
        SswlPopupWindow window = popup(false);
        // The back key goes only to the listener; the popup stays showing.
        shown(window).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("back ", told.toString());
        assertTrue(window.isShowing());
    }

    @Test
    public void outsideTouchDismisses() {
        // With outside-touch dismissal off, a down at x -5 is ignored.
        SswlPopupWindow window = popup(false).setDismissOnOutsideTouch(false);
        View root = shown(window);
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -5));
        assertTrue(window.isShowing());

        // The default popup dismisses on the same touch, removes its view from the window manager
        // and tells the dismiss listener once.
        window = popup(false);
        root = shown(window);
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -5));
        assertFalse(window.isShowing());
        assertFalse(windows().contains(root));
        assertEquals("dismissed ", told.toString());

        window = popup(false);
        // ACTION_OUTSIDE dismisses even at x 5, inside the content, because the action itself
        // marks the touch as outside.
        shown(window).dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 5));
        assertFalse(window.isShowing());
    }
}
