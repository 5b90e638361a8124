/*
 * Tests SoftInputAdjuster by controlling the visible window height. Frame reports a visible frame
 * whose bottom is visible, and frame() sets that value and dispatches a global layout, so the
 * adjuster reacts as if a keyboard opened or closed. setUp measures the root view height as screen
 * and starts with the whole screen visible. Listener calls are appended to told, so each test can
 * check that shown and hidden were each told once.
 */
package com.dorvolin.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvolin.testing.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SoftInputAdjusterTest extends SdkTestCase {

    private Activity activity;
    private Frame content;
    private int screen;
    private final StringBuilder told = new StringBuilder();
    private final SoftInputAdjuster.SoftInputListener listener = new SoftInputAdjuster.SoftInputListener() {
        public void onKeyboardShown() {
            told.append("shown ");
        }

        public void onKeyboardHidden() {
            told.append("hidden ");
        }
    };

    /** A view whose visible window frame the test sets. */
    static class Frame extends FrameLayout {
        int visible;

        Frame(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect r) {
            r.set(0, 0, 100, visible);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new Frame(activity);
        activity.setContentView(content);
        // idle lets layout run, so the root view has a measured height before screen is read.
        idle();
        screen = content.getRootView().getHeight();
        content.visible = screen;
    }

    private void frame(int visible) {
        content.visible = visible;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void keyboardResizesContentAndTellsListener() {
        SoftInputAdjuster.attach(activity, content, listener);
        // With half the screen covered, the content height becomes the visible part: screen / 2.
        frame(screen - screen / 2);
        assertEquals(screen / 2, content.getLayoutParams().height);
        frame(screen);
        assertEquals(screen, content.getLayoutParams().height);
        // Covering only a tenth of the screen is not treated as a keyboard: the height stays at
        // screen and no second "shown" is told.
        frame(screen - screen / 10);
        assertEquals(screen, content.getLayoutParams().height);
        assertEquals("shown hidden ", told.toString());
    }

    @Test
    public void keyboardResizesContainer() {
        FrameLayout container = new FrameLayout(activity);
        content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // A container is shrunk by the covered amount, 300 - 120 = 180, and given its 300 back
        // when the keyboard hides.
        SoftInputAdjuster.attach(activity, container, true, true, listener);
        frame(screen - 120);
        assertEquals(180, container.getLayoutParams().height);
        frame(screen);
        assertEquals(300, container.getLayoutParams().height);
        assertEquals("shown hidden ", told.toString());
    }

    @Test
    public void keyboardResizesFullHeightContainerOrContent() {
        FrameLayout container = new FrameLayout(activity);
        content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        int full = container.getHeight();
        SoftInputAdjuster.attach(activity, container, true, true, listener);
        frame(screen - 120);
        // A MATCH_PARENT container gets its measured height minus 120, and on hide gets
        // MATCH_PARENT back rather than a fixed number.
        assertEquals(full - 120, container.getLayoutParams().height);
        frame(screen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);

        FrameLayout fixed = new FrameLayout(activity);
        content.addView(fixed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // With the first boolean false, the fixed child stays at 300 and the content view is
        // resized instead; a null listener is accepted.
        SoftInputAdjuster.attach(activity, fixed, false, true, null);
        frame(screen - screen / 2);
        assertEquals(screen / 2, content.getLayoutParams().height);
        assertEquals(300, fixed.getLayoutParams().height);
    }
}
