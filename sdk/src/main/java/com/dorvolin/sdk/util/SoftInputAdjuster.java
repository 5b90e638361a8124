/*
 * Detects the soft keyboard by listening for global layout changes. It compares the height of the
 * window's visible frame with the root view's height, resizes the content view or a given
 * container, and notifies an optional listener. Each attach creates an instance that is held only
 * by the layout listener it registers, so there is no detach. By default the content view's height
 * follows the visible height. With useContainerHeight, the container's height is reduced by the
 * keyboard height and later restored to its original value. With autoLayout false, heights and
 * callbacks are still computed, but the new heights are never applied.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputAdjuster {
    private ViewGroup.LayoutParams layoutParams;
    /**
     * It starts at 0, so the first layout pass always runs the keyboard check.
     */
    private int lastVisibleHeight;
    private boolean keyboardShown;

    private int adjustedHeight;
    /**
     * This is the container's layout height at attach time. A negative value means MATCH_PARENT
     * (-1) or WRAP_CONTENT (-2), not a pixel size.
     */
    private int originalHeight;
    private int fullHeight;     // match_parent / wrap_content 的容器在键盘弹出前的实际高度
    private View contentView;
    private boolean useContainerHeight;
    private boolean autoLayout;
    private Activity activity;
    private SoftInputListener listener;
    private ViewGroup container;

    public static void attachTo(Activity activity) {
        new SoftInputAdjuster(activity);
    }

    public static void attach(Activity activity, ViewGroup contentView) {
        new SoftInputAdjuster(activity, contentView);
    }

    public static void attach(Activity activity, ViewGroup contentView, SoftInputListener listener) {
        new SoftInputAdjuster(activity, contentView, listener);
    }

    public static void attach(Activity activity, ViewGroup container, boolean useContainerHeight, boolean autoLayout, SoftInputListener listener) {
        new SoftInputAdjuster(activity, container, useContainerHeight, autoLayout, listener);
    }

    private SoftInputAdjuster(Activity activity) {
        this.activity = activity;

        useContainerHeight = false;
        autoLayout = true;
        // Prefers the activity's own root layout, the first child of android.R.id.content. It
        // falls back to the content frame itself when that frame has no child yet.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (contentView == null) {
            contentView = activity.findViewById(android.R.id.content);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
        layoutParams = contentView.getLayoutParams();
    }

    private SoftInputAdjuster(Activity activity, ViewGroup contentView) {
        this.activity = activity;

        useContainerHeight = false;
        autoLayout = true;
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
        layoutParams = this.contentView.getLayoutParams();
    }

    private SoftInputAdjuster(Activity activity, ViewGroup contentView, SoftInputListener listener) {
        this.activity = activity;

        useContainerHeight = false;
        autoLayout = true;
        this.listener = listener;
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
        layoutParams = this.contentView.getLayoutParams();
    }

    private SoftInputAdjuster(Activity activity, ViewGroup container, boolean useContainerHeight, boolean autoLayout, SoftInputListener listener) {
        this.activity = activity;

        this.useContainerHeight = useContainerHeight;
        this.autoLayout = autoLayout;
        this.listener = listener;
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (contentView == null) {
            contentView = activity.findViewById(android.R.id.content);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
        this.container = container;
        layoutParams = contentView.getLayoutParams();

        // This runs once at attach, so a later change to the container's layout height is not
        // picked up as the restore value.
        originalHeight = container.getLayoutParams().height;
    }

    private void onLayoutChanged() {
        int visibleHeight = computeVisibleHeight();
        // Global layout fires for many reasons. Acting only when the visible height changes skips
        // passes that do not involve the keyboard.
        if (visibleHeight != lastVisibleHeight) {

            // 根视图高度，低版本需减去状态栏高度
            int screenHeight = contentView.getRootView().getHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                screenHeight = screenHeight - frame.top;
            }
            int diff = Math.abs(screenHeight - visibleHeight);

            //软键盘弹出
            if (diff > screenHeight / 6) {
                if (useContainerHeight) {
                    // fullHeight is measured only while keyboardShown is false. A second height
                    // change while the keyboard is up therefore does not measure the container
                    // after it has already shrunk.
                    if (!keyboardShown)
                        fullHeight = container.getHeight();
                    // For example, with originalHeight -1, fullHeight 1800 and diff 820, the
                    // container gets 980. With originalHeight 1500 and the same diff, it gets 680.
                    adjustedHeight = (originalHeight < 0 ? fullHeight : originalHeight) - diff;
                } else {
                    layoutParams.height = visibleHeight;
                }

                keyboardShown = true;
                if (listener != null) {
                    listener.onKeyboardShown();
                }
            } else {//软键盘隐藏
                if (useContainerHeight) {
                    adjustedHeight = originalHeight;
                } else {
                    // Restores the full screen height rather than the height the layout params
                    // held before the keyboard appeared.
                    layoutParams.height = screenHeight;
                }

                // onKeyboardHidden fires only after a shown state. Repeated hidden layouts
                // therefore notify at most once.
                if (listener != null && keyboardShown) {
                    keyboardShown = false;
                    listener.onKeyboardHidden();
                }
            }

            if (autoLayout) {
                if (useContainerHeight) {
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    lp.height = adjustedHeight;
                    container.setLayoutParams(lp);
                    container.requestLayout();
                } else {
                    contentView.setLayoutParams(layoutParams);
                    contentView.requestLayout();
                }
            }
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Returns the height of the window area not covered by system windows such as the
        // keyboard, in pixels.
        return (r.bottom - r.top);
    }

    public interface SoftInputListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
