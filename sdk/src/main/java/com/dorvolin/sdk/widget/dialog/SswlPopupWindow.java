/*
 * Hosts a caller's view in a separate window added through the activity's WindowManager, with
 * configurable focus, touch handling and dismissal on outside touch. The constructor builds the
 * layout params and a two-level view tree. parentView, a ContainerLayout, is what the window
 * manager adds, and containerView receives the caller's view; it is a reflectively built DecorView
 * nested in parentView, or parentView itself if that build fails. The fluent setters only record
 * values, and show turns them into window flags. dismiss drops the window manager, params and
 * parentView, so one instance serves one show/dismiss cycle.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorvolin.reflect.ReflectHelper;
import com.dorvolin.sdk.util.DeviceInfo;
import com.dorvolin.sdk.util.LogUtil;

import java.lang.reflect.Constructor;

public class SswlPopupWindow {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout containerView;
    private ContainerLayout parentView;

    private boolean focusable;
    private boolean layoutNoLimits;
    private boolean notTouchModal;
    private boolean watchOutsideTouch;
    private boolean dismissOnOutsideTouch;
    private View.OnTouchListener touchListener;
    private OnDismissListener dismissListener;
    private OnBackKeyListener backKeyListener;

    public SswlPopupWindow(Activity activity, int x, int y, int width, int height, int gravity, boolean focusable) {
        init(activity, x, y, width, height, gravity, focusable);
    }

    private void init(Activity activity, int x, int y, int width, int height, int gravity, boolean focusable) {
        mWindowManager = activity.getWindowManager();
        this.focusable = focusable;
        this.layoutNoLimits = false;
        this.notTouchModal = true;
        this.watchOutsideTouch = true;
        this.dismissOnOutsideTouch = true;
        initLayoutParams(x, y, width, height, gravity);
        createDecorView(activity);
    }

    private void createDecorView(Activity activity) {
        parentView = new ContainerLayout(activity);
        containerView = null;
        try {
            // Builds the platform's internal DecorView through its four-argument constructor,
            // passing the activity's own window and attributes. Any failure, including a missing
            // class or constructor, is caught below.
            Class aClass = Class.forName("com.android.internal.policy.DecorView");
            Constructor declaredConstructor = ReflectHelper.getDeclaredConstructor(aClass, new Class[]{Context.class, int.class, Class.forName("com.android.internal.policy.PhoneWindow"), WindowManager.LayoutParams.class});
            containerView = (FrameLayout) declaredConstructor.newInstance(activity, 6, activity.getWindow(), activity.getWindow().getAttributes());
            containerView.setTag("sswlDecorView");
            containerView.setId(View.generateViewId());
        } catch (Throwable throwable) {
            try {
                throwable.printStackTrace();
                LogUtil.error("反射创建DecorView失败");
            } catch (Throwable throwable1) {
                LogUtil.error("mContainerView:" + containerView + ", mParentView:" + parentView);
                if (containerView != null) {
                    parentView.addView(containerView);
                } else {
                    containerView = parentView;
                }
                throw throwable1;
            }
            // When the build fails, containerView is still null here, so it becomes parentView
            // itself and show adds the caller's view straight into the window root. Either way,
            // parentView stays the view handed to the window manager, so its key and touch
            // overrides see every event.
            LogUtil.error("mContainerView:" + containerView + ", mParentView:" + parentView);
            if (containerView != null) {
                parentView.addView(containerView);
            } else {
                containerView = parentView;
            }
            return;
        }
        LogUtil.error("mContainerView:" + containerView + ", mParentView:" + parentView);
        if (containerView == null) {
            containerView = parentView;
        } else {
            parentView.addView(containerView);
        }
    }


    private void initLayoutParams(int x, int y, int width, int height, int gravity) {
        layoutParams = new WindowManager.LayoutParams();
        // The version-code property is parsed as an int and defaults to 1 when empty. The first
        // window type therefore needs both the product match and a code of at least 13: a match
        // with code 14 takes it, while code 12 or an empty property takes the other type.
        String systemProperty = DeviceInfo.getSystemProperty("ro.miui.ui.version.code");
        int miuiCode = 1;
        if (!TextUtils.isEmpty(systemProperty)) {
            miuiCode = Integer.parseInt(systemProperty);
        }

        String product = DeviceInfo.getProduct();
        if (product.equalsIgnoreCase("xiaomi") && miuiCode >= 13) {
            layoutParams.type = 99;
        } else {
            layoutParams.type = 1000;
        }
        LogUtil.error("systemProperty = " + systemProperty + ", product = " + product + ", type = " + layoutParams.type);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
    }

    /**
     * Flags start at 0 in the fresh LayoutParams. The no-limits flag is set by plain assignment,
     * but it runs before any OR, so it erases no later bit. With default settings and focusable
     * false, the result is NOT_FOCUSABLE, WATCH_OUTSIDE_TOUCH, NOT_TOUCH_MODAL and
     * LAYOUT_IN_SCREEN. Touches outside then pass to the windows behind, while this window still
     * receives ACTION_OUTSIDE.
     */
    private void applyFlags() {
        if (this.layoutNoLimits) {
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        if (!this.focusable) {
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (this.watchOutsideTouch) {
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        if (this.notTouchModal) {
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /**
     * Flags are computed here rather than in the setters, so a setter called after show does not
     * change the window that is already showing.
     */
    public void show(View view, int windowAnimation) {
        this.layoutParams.windowAnimations = windowAnimation;
        applyFlags();
        containerView.addView(view);
        mWindowManager.addView(parentView, layoutParams);
    }

    public SswlPopupWindow setLayoutNoLimits(boolean layoutNoLimits) {
        this.layoutNoLimits = layoutNoLimits;
        return this;
    }

    public SswlPopupWindow setNotTouchModal(boolean notTouchModal) {
        this.notTouchModal = notTouchModal;
        return this;
    }

    public SswlPopupWindow setWatchOutsideTouch(boolean watchOutsideTouch) {
        this.watchOutsideTouch = watchOutsideTouch;
        return this;
    }

    public SswlPopupWindow setDismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
        this.dismissOnOutsideTouch = dismissOnOutsideTouch;
        // Dismissing on outside touch relies on ACTION_OUTSIDE, which the window only receives
        // with FLAG_WATCH_OUTSIDE_TOUCH, so enabling it turns watching on too. A later
        // setWatchOutsideTouch(false) switches watching off again, so call order matters.
        if (dismissOnOutsideTouch) {
            this.watchOutsideTouch = true;
        }
        return this;
    }

    public SswlPopupWindow setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    public SswlPopupWindow setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public SswlPopupWindow setOnBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
        return this;
    }

    public boolean isShowing() {
        // A view added through the window manager has a parent while attached, so this reports
        // whether the window is attached. After dismiss, parentView is null and the result is
        // false.
        return this.parentView != null && this.parentView.getParent() != null;
    }

    public void dismiss() {
        LogUtil.debug("SswlPopupWindow dismiss");
        // removeView is only attempted while the root is still attached, because the window
        // manager rejects removing a view it does not hold. The dismiss listener below still fires
        // on every call, even if nothing was showing.
        if (this.mWindowManager != null && parentView != null && parentView.getParent() != null) {
            mWindowManager.removeView(this.parentView);
        }
        mWindowManager = null;
        layoutParams = null;
        parentView = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnBackKeyListener {
        void onBackPressed();
    }

    private class ContainerLayout extends FrameLayout {

        public ContainerLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The listener runs only on ACTION_UP, so one press (a down and an up) calls it once.
            // The event is still passed to super, so the hosted views receive it as well.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (backKeyListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                    backKeyListener.onBackPressed();
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A listener that returns true swallows the event before any child or this layout's
            // onTouchEvent sees it, which also bypasses dismissal on outside touch.
            if (touchListener != null) {
                boolean consume = touchListener.onTouch(this, ev);
                if (consume) {
                    return true;
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // 开启外部点击关闭时，触摸到窗口范围以外即关闭
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // This runs only when no child consumed the touch. A DOWN outside the layout's bounds
            // dismisses and consumes the event, for example x = -5, or x = 300 on a 300 px wide
            // layout; so does an ACTION_OUTSIDE event. Every other event falls through to the
            // default handling.
            if (dismissOnOutsideTouch) {
                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                    dismiss();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            } else {
                return super.onTouchEvent(event);
            }
        }
    }
}
