package com.dorvolin.sdk.widget.dialog;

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

    private SswlPopupWindow popup(boolean altFocusable) {
        return new SswlPopupWindow(activity, 10, 20, 200, 100, Gravity.TOP, altFocusable)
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
        assertEquals(8 | 32 | 256 | 262144, flags(root));
        assertEquals(512 | 256, flags(shown(popup(true).setLayoutNoLimits(true).setNotFocusable(false)
                .setOverKeyguard(false))));
        assertEquals(256 | 262144, flags(shown(popup(true).setNotFocusable(false).setOverKeyguard(false)
                .setDismissOnOutsideTouch(true))));
    }

    @Test
    public void backKeyReachesListener() {
        SswlPopupWindow window = popup(false);
        shown(window).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("back ", told.toString());
        assertTrue(window.isShowing());
    }

    @Test
    public void outsideTouchDismisses() {
        SswlPopupWindow window = popup(false).setDismissOnOutsideTouch(false);
        View root = shown(window);
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -5));
        assertTrue(window.isShowing());

        window = popup(false);
        root = shown(window);
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -5));
        assertFalse(window.isShowing());
        assertFalse(windows().contains(root));
        assertEquals("dismissed ", told.toString());

        window = popup(false);
        shown(window).dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 5));
        assertFalse(window.isShowing());
    }
}
