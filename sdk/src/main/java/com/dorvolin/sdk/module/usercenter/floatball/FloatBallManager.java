/*
 * Shows a draggable floating ball as its own window over the current activity, with a timed tip
 * bubble, an animated finger guide and a web-based user center opened from it. show() resets
 * everything with release(), inflates the ball, places it from a saved position or the configured
 * edge and rate, then installs the touch listener and a 3-second timer that slides the ball half
 * off its edge. A tap removes the ball window and opens the user center in a popup or dialog;
 * dismissing it re-adds the ball and refreshes the unread red point. Bubble data reaches
 * showBubble(), often from a server request chained on a daemon Timer, and is shown later through
 * the main Handler. State lives in one lazily created instance, while edge, rate and cutout
 * settings are static and carry over between show() calls.
 */
package com.dorvolin.sdk.module.usercenter.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvolin.glide.l;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.callback.UnreadCountCallback;
import com.dorvolin.sdk.callback.WebViewCallback;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.report.ReportManager;
import com.dorvolin.sdk.module.usercenter.UserCenterManager;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.BubbleResponse;
import com.dorvolin.sdk.util.DensityUtil;
import com.dorvolin.sdk.util.DeviceInfo;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.SoftInputAdjuster;
import com.dorvolin.sdk.util.UiStyleUtil;
import com.dorvolin.sdk.util.UserCenterUrlBuilder;
import com.dorvolin.sdk.web.WebBridge;
import com.dorvolin.sdk.widget.popup.ContentDialog;
import com.dorvolin.sdk.widget.dialog.SswlPopupWindow;
import com.dorvolin.sdk.widget.x5.X5WebView;
import com.dorvolin.sdk.widget.x5.X5WebViewFactory;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Use from the main thread: setupFloatBallTouch() creates a Handler bound to the calling thread's
 * looper, and every window and view call here runs against that Handler's timing.
 */
public class FloatBallManager {


    /**
     * LEFT and RIGHT pin the ball to a vertical edge, TOP and BOTTOM to a horizontal one; the
     * configured pair also decides which axis a drag snaps on in handleTouchUp.
     */
    public static final int LOCATION_LEFT = 0;  //悬浮窗显示在左边
    public static final int LOCATION_RIGHT = 1;  //悬浮窗显示右边

    public static final int LOCATION_TOP = 2;  //悬浮窗显示顶部
    public static final int LOCATION_BOTTOM = 3;  //悬浮窗显示在底部

    /**
     * Set from the web page's close callback; when false, onUserCenterDismissed does not re-add
     * the ball. Each show() sets it back to true.
     */
    private boolean mCanRestore = true;

    /**
     * Configured edge, copied into mLocation at each show(). mLocation then follows drags, while
     * this value stays fixed and picks whether snapping chooses between left/right or top/bottom.
     */
    private static int mShowLocation = LOCATION_LEFT;

    /**
     * Fraction of the free span along the edge used for the default position; with screen height
     * 1080 and ball height 135, rate 0.3 gives y = (int) (945 * 0.3) = 283.
     */
    private static float mRate = 0.3f;

    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile FloatBallManager sInstance;

    // 气泡最大显示字数
    private static final int TIP_MAX_CHARS = 12;
    /**
     * Application context used for saved ball position and event reports, which outlive the
     * activity.
     */
    private Application mApplication;

    /**
     * Taken from the decor view's visible rectangle in initFloatBallLayoutParams; sizes, clamping,
     * snapping and user-center geometry all derive from these and are only refreshed by the next
     * show().
     */
    private int mScreenWidth, mScreenHeight;
    private int mStatusBarHeight;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mFloatBallParams;
    private ViewGroup mFloatBallView;
    /**
     * Activity that show() attached to, held weakly so this instance does not keep it reachable.
     */
    private WeakReference<Activity> mActivityRef;
    private ImageView mLogoImage;  // LOGO图标
    private ImageView mRedPoint;  // 小红点

    private SswlPopupWindow mContentPopup;
    /**
     * Obtained from X5WebViewFactory each time the popup opens and handed back with recycle() when
     * it closes; onActivityResult forwards to it.
     */
    private X5WebView mWebView;

    /**
     * Created in setupFloatBallTouch and nulled by release(); while null, showBubble only records
     * the bubble data and returns.
     */
    private Handler mHandler;
    /**
     * Slides the ball half off its edge unless the finger guide or bubble is attached; posted 3 s
     * after show and after a touch, and 1 s after a bubble goes away.
     */
    private Runnable mEdgeHideRunnable;
    /**
     * True once hideToEdge starts and false once showFromEdge starts; ACTION_DOWN reads it to
     * decide whether to slide the ball out before opening anything.
     */
    private boolean mEdgeHidden = false;

    /** 气泡相关属性 */
    private LinearLayout mBubbleView;  // 气泡控件
    private WindowManager.LayoutParams mBubbleParams;  // 气泡参数
    private TextView mBubbleTextView;  // 气泡文字
    private ImageView mBubbleLogo;  // 气泡logo
    /**
     * Whether a tap may open the user center: true when the press began on a fully shown ball,
     * otherwise set true only when the slide-out finishes while the finger is still down.
     */
    private boolean mShowUserCenter;  // 是否显示用户中心
    /**
     * Daemon timer, so a pending refresh never keeps the process alive; holds at most one one-shot
     * refresh task.
     */
    private Timer mBubbleTimer;  // 气泡定时器
    private TimerTask mBubbleTimerTask;  // 气泡定时任务
    private Runnable mTipRunnable;  // 气泡显示定时任务(延时)
    private Runnable mTipDismissRunnable;  // 气泡关闭定时任务
    private Runnable mBubbleShowRunnable;  // 气泡显示定时任务
    private int mRedPointCount;  // 未读数量
    private String mBubbleText;
    private String mBubbleLogoUrl;
    /**
     * A non-empty value marks a pending bubble. It is appended to the user-center URL, and both
     * openUserCenter and the timed dismissal clear it, which also cancels a tip that has not shown
     * yet.
     */
    private String mBubbleJson;  // 气泡数据json，打开用户中心后再将此字段置空
    private String mLogoUrl;  //悬浮窗LOGO地址设置
    /**
     * Lets the slide-out animation that ends after a tap know whether the finger is already
     * lifted.
     */
    private boolean mTouchUp;  //判断手指是否已经抬起
    private boolean mIsLandscape = true;  //判断是不是横屏
    /**
     * Once true, showFingerGuide returns at once; set on any press on the ball or bubble removal
     * and reset only by release().
     */
    private boolean mIsClicked = false;  //判断是不是点击过悬浮窗
    /**
     * Volatile because the timer thread reads it to pause bubble refreshes while the user center
     * is open.
     */
    private volatile boolean mUserCenterOpen = false;  //判断用户中心窗口是否打开
    /**
     * Edge the ball currently sits on; bubble, finger and edge-hide positions and directions all
     * follow it.
     */
    private int mLocation = LOCATION_LEFT;  //默认在左边
    private WindowManager.LayoutParams mFingerParams;
    private ImageView mFingerImage;
    private AnimatorSet mFingerAnimSet;
    /**
     * When true, the ball, bubble and finger windows also get FLAG_LAYOUT_NO_LIMITS; read only
     * when their layout params are built.
     */
    private static boolean mGameAdapteCutout = false; //游戏是否适配刘海屏
    /**
     * Also gates persisting the clicked flag, so the "already clicked" preference is only written
     * while the guide is in use.
     */
    private boolean mGuideEnabled = false; //游戏是否使用新手指引，默认关闭
    /**
     * Non-null from showContentDialog until that dialog is dismissed; showBubbleView keeps bubbles
     * hidden during that time.
     */
    private ContentDialog mContentDialog;  // 对话框(支持全面屏)

    private FloatBallManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from each creating an instance.
     */
    public static FloatBallManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatBallManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatBallManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Static settings, so they apply from the next show() and to any later one. Values other than
     * the four LOCATION constants are only logged during placement and leave the default
     * coordinates unset.
     */
    public void setShowLocation(int location, float rate) {
        FloatBallManager.mShowLocation = location; //设置显示位置
        FloatBallManager.mRate = rate;  //设置在靠边占比

    }

    public void setGuideEnabled(boolean enabled) {
        this.mGuideEnabled = enabled;
    }

    /**
     * Read when layout params are built, so it must be set before show() to affect the ball, and
     * before a bubble or guide appears to affect those.
     */
    public void setAdapteCutout(boolean adapte) {
        LogUtil.debug("setGameAdapteCutout ：" + adapte);
        mGameAdapteCutout = adapte;
    }

    /**
     * Used by createFloatBallView on the next show(); an empty URL keeps the image from the
     * layout.
     */
    public void setLogoUrl(String url) { //传入需要设置悬浮窗的Logo路径

        this.mLogoUrl = url;  //设置悬浮窗logo

    }

    public boolean isAdapteCutout() {
        return mGameAdapteCutout;
    }

    /**
     * Calls release() first so a repeated show() removes the old ball, bubble, guide, timers and
     * callbacks before building new ones. Without a current activity it returns with everything
     * already released.
     */
    public void show() {
        // 每次显示重新来
        release();
        Activity act = CurrentActivity.getActivity();
        if (act == null) {
            LogUtil.e("showUserCenter error : act == null || act.isFinishing()");
            return;
        }
        mActivityRef = new WeakReference<>(act);

        // Must be set before initFloatBallLayoutParams, which reads the saved position through
        // this context.
        mApplication = act.getApplication();
        mCanRestore = true;
        // Each show starts from the configured edge; initFloatBallLayoutParams may change it to
        // match a saved position.
        this.mLocation = mShowLocation;
        try {
            // View and params must exist before addView; setupFloatBallTouch comes last and
            // creates mHandler, so bubble calls before this point only store their data.
            createFloatBallView(act);
            initFloatBallLayoutParams(act);
            mWindowManager = act.getWindowManager();
            mWindowManager.addView(mFloatBallView, mFloatBallParams);
            LogUtil.debug("显示悬浮窗：" + act);
            setupFloatBallTouch();
            Log.i("jdoe", "初始化悬浮球监听");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.error("显示悬浮球异常:" + e.getMessage());
        }
    }


    /**
     * Type 1 schedules a bubble after delay minutes, any other type may show the finger guide;
     * both paths re-arm the refresh with interval minutes. Text, logo and json are recorded only
     * when json is non-empty, so an empty-json response keeps earlier data still pending.
     */
    public void showBubble(int type, String text, String logoUrl, int interval, int delay, final int seconds, String json) {
        if (!TextUtils.isEmpty(json)) {  // 有气泡数据时才记录文字和logo
            this.mBubbleText = text;
            this.mBubbleLogoUrl = logoUrl;
            this.mBubbleJson = json;
        }
        if (mHandler == null) {
            return;
        }
        // Type 1 path: warm the web view with the URL the bubble click will open, then arrange the
        // bubble.
        if (type == 1) {
            if (!TextUtils.isEmpty(mBubbleJson)) {
                // Uri.encode percent-escapes the json so it travels as one query value of the
                // user-center URL.
                String clickUrl = UserCenterUrlBuilder.getInstance().getUserCenterUrl(mActivityRef.get()) + "&bubble_json=" + Uri.encode(mBubbleJson);  // 拼接json
                X5WebViewFactory.preload(mActivityRef.get().getApplication(), clickUrl);
            }

            // Only one pending tip at a time; a newer response replaces a tip still waiting.
            if (mTipRunnable != null && mHandler != null) {
                mHandler.removeCallbacks(mTipRunnable);
                mTipRunnable = null;
            }
            mTipRunnable = new Runnable() {
                @Override
                public void run() {
                    // Re-checked at run time because opening the user center or a timed dismissal
                    // may have cleared the json during the delay.
                    if (!TextUtils.isEmpty(mBubbleJson)) {
                        // Slide the ball out first; the bubble waits 1000 ms, past the 300 ms
                        // slide, so its position is computed from the ball's final coordinates.
                        showFromEdge(mFloatBallView, false);
                        if (!TextUtils.isEmpty(mBubbleLogoUrl)) {
                            l.Z(mFloatBallView.getContext()).G(mBubbleLogoUrl).aU();
                        }
                        mBubbleShowRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showBubbleView(mBubbleText, seconds);
                            }
                        };
                        mHandler.postDelayed(mBubbleShowRunnable, 1000);
                    }

                    // The next refresh is armed whether or not a bubble was shown.
                    scheduleBubbleRefresh(interval);
                }
            };
            // Delay is in minutes: delay 2 gives 120000 ms, and delay 0 (used by the timed
            // refresh) posts the tip for the next loop pass.
            mHandler.postDelayed(mTipRunnable, delay * 60 * 1000);
        } else {
            // 启用了指引且当前没有显示气泡时，显示指引
            if (mGuideEnabled && (mBubbleView == null || mBubbleView.getParent() == null)
                    && !PrefsUtils.isFloatBallClicked(CurrentActivity.getActivity())) {
                // The guide appears only when enabled, no bubble is attached, and the ball has
                // never been clicked according to the saved preference.
                showFingerGuide(true);
            }

            scheduleBubbleRefresh(interval);
        }
    }

    /**
     * 小红点的显示与隐藏
     *
     * @param count 未读数量
     */

    public void setRedPointCount(int count) {
        // Any count of zero or less hides the dot with GONE, which frees its layout space; before
        // the ball exists only the count is stored.
        LogUtil.i("jdoe", "控制小红点的显示与隐藏");

        if (mRedPoint != null) {

            if (count > 0) {
                LogUtil.i("jdoe", "小红点的显示");
                mRedPoint.setVisibility(View.VISIBLE);
            } else {
                LogUtil.i("jdoe", "小红点隐藏");
                mRedPoint.setVisibility(View.GONE);
            }

        }

        this.mRedPointCount = count;
    }


    /**
     * Returns when the manager is released or the bubble data was cleared. The view is inflated
     * once and reused until removeBubbleView drops it, and only one bubble is attached at a time.
     */
    private void showBubbleView(String text, int seconds) {
        try {
            if (mWindowManager == null) {
                return;
            }
            if (TextUtils.isEmpty(this.mBubbleJson)) {
                return;
            }
            Activity act = mActivityRef.get();
            if (mBubbleView == null) {
                mBubbleView = (LinearLayout) LayoutInflater.from(act).inflate(ResUtil.getLayoutId(act, "com_dorvolin_floatball_tip"), null);
                mBubbleTextView = mBubbleView.findViewById(ResUtil.getId(act, "tv_describe"));
                mBubbleLogo = mBubbleView.findViewById(ResUtil.getId(act, "iv_describe_logo"));
            }
            // Content must be filled before the params, because initBubbleLayoutParams sizes the
            // window from the measured view.
            fillBubble(act, text, mBubbleLogo);
            initBubbleLayoutParams();
            // Params are built even when the bubble is then kept back because the user center is
            // open.
            if ((mContentPopup != null && mContentPopup.isShowing()) || mContentDialog != null) {
                LogUtil.e("当前在悬浮窗里面，不显示气泡");
            } else {
                if (mBubbleView.getParent() == null) {
                    mWindowManager.addView(mBubbleView, mBubbleParams);
                    // The dismissal timer and click handler are armed only when the bubble was
                    // actually added.
                    scheduleBubbleDismiss(seconds);
                } else {
                    LogUtil.e("当前在显示气泡, 不再显示新气泡");
                }
            }
        } catch (Throwable e) {
            LogUtil.e("显示悬浮球提示文案异常");
            e.printStackTrace();

        }
    }

    /**
     * One-shot refresh, not a repeating one: a successful response calls showBubble, which calls
     * this again with the server's interval, forming a chain that an interval of zero or less
     * ends.
     */
    public void scheduleBubbleRefresh(int interval) {
        if (interval <= 0) {
            return;
        }
        if (mActivityRef.get() == null || mActivityRef.get().isFinishing()) {
            return;
        }
        // Cancelling the old timer keeps at most one refresh pending; a cancelled Timer cannot be
        // reused, hence the new one below.
        if (mBubbleTimer != null && mBubbleTimerTask != null) {
            mBubbleTimer.cancel();
        }
        mBubbleTimer = new Timer(true);
        mBubbleTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 用户中心显示时是暂停刷新的
                while (mUserCenterOpen) {
                    try {
                        LogUtil.debug("气泡文案定时请求休眠一秒：" + Thread.currentThread().toString());
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The request is sent with the activity show() attached to, while the success path
                // below checks the current activity.
                UserCenterManager.getInstance().requestBubble(mActivityRef.get(), new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        Activity act = CurrentActivity.getActivity();
                        if (act == null) {
                            LogUtil.e("showBubble error : act == null || act.isFinishing()");
                            return;
                        }
                        BubbleResponse bubbleResponse = (BubbleResponse) response;
                        // Delay 0 so a type-1 response schedules its tip right away, and the
                        // returned interval arms the next refresh.
                        FloatBallManager.getInstance().showBubble(bubbleResponse.getType(), bubbleResponse.getTips(), bubbleResponse.getTipsUrl(), bubbleResponse.getQueryInterval(), 0, bubbleResponse.getDuration(), bubbleResponse.getBubbleJson());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtil.debug("定时---气泡文案请求失败：" + message);
                    }
                });
            }
        };
        // 定时查询气泡文案
        mBubbleTimer.schedule(mBubbleTimerTask, interval * 60 * 1000);
    }

    /**
     * Arms both ways a bubble leaves: a click opens the user center, and a timer removes it after
     * the given seconds.
     */
    private void scheduleBubbleDismiss(int seconds) {
        // 监听点击回调事件
        mBubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened before the bubble is removed so the URL still carries the bubble json;
                // openUserCenter clears it at its end.
                openUserCenter();
                removeBubbleView(false);
                if (mFloatBallView.getVisibility() == View.VISIBLE) {
                    mHandler.postDelayed(mEdgeHideRunnable, 1000);
                }
                // The timed dismissal is dropped so it cannot clear data or re-post the edge hide
                // after the click.
                if (mHandler != null && mTipDismissRunnable != null) {
                    mHandler.removeCallbacks(mTipDismissRunnable);
                    mTipDismissRunnable = null;
                }
            }
        });

        // Timed removal also clears the json, so the pending bubble is not shown again and the
        // user center opens without it.
        mTipDismissRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("定时器移除悬浮球的气泡图文弹窗");
                removeBubbleView(true);

                if (mFloatBallView.getVisibility() == View.VISIBLE) {
                    mHandler.postDelayed(mEdgeHideRunnable, 1000);
                }
            }
        };
        // Seconds to milliseconds: a duration of 5 gives 5000 ms.
        mHandler.postDelayed(mTipDismissRunnable, seconds * 1000);
    }


    /**
     * Detaches the bubble only if it is attached and drops the view, so the next showBubbleView
     * inflates a fresh one. resetJson is applied even when nothing was attached.
     */
    private void removeBubbleView(boolean resetJson) {
        if (mBubbleView != null && mBubbleView.getParent() != null) {
            mWindowManager.removeView(mBubbleView);
            // Removing a bubble also ends the finger guide for this session.
            mIsClicked = true;  // 气泡移除后不再显示新手指引
            mBubbleView = null;
            mBubbleParams = null;
        }
        if (resetJson) {
            this.mBubbleJson = "";  // 清空json，不再显示气泡
        }
    }

    /**
     * Loads the logo, then parses the text as HTML and fixes the text width so lines wrap at about
     * TIP_MAX_CHARS characters. The width is measured from sample slices of at most 12 characters,
     * then the full text is set.
     */
    private void fillBubble(Activity act, String describe, ImageView bubbleLogo) {
        // 收起新手指引
        hideFingerGuide();
        // An empty logo URL hides the icon so the text fills the bubble.
        if (!TextUtils.isEmpty(mBubbleLogoUrl)) {
            bubbleLogo.setVisibility(View.VISIBLE);
            l.c(act)
                    .G(mBubbleLogoUrl)
                    .p(ResUtil.getDrawableId(act, "com_dorvolin_icon_notify"))
                    .a(bubbleLogo);
        } else {
            bubbleLogo.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(describe)) {
            mBubbleTextView.setVisibility(View.VISIBLE);
            Spanned spanned = Html.fromHtml(describe);  //Html标签转化的文本
            String[] split;
            String str = spanned.toString();
            // Single-line text: a 20-character tip measures only characters 0–11, so the full text
            // wraps into two lines of that width; 30 characters also measures 12–23 and takes the
            // wider. Text of 12 characters or fewer gets no fixed width.
            if (!str.contains("\n")) {
                if (spanned.length() > TIP_MAX_CHARS) {
                    mBubbleTextView.setText(spanned.subSequence(0, TIP_MAX_CHARS));  //前十二个字显示一行  在显示二行的宽度设置都有影响
                    // measure(0, 0) uses an UNSPECIFIED spec, so the measured width is the slice's
                    // natural one-line width.
                    mBubbleTextView.measure(0, 0);
                    int w = mBubbleTextView.getMeasuredWidth();
                    //超过两行字数的，按前两行中较宽的一行设置宽度
                    if (spanned.length() >= 2 * TIP_MAX_CHARS) {
                        mBubbleTextView.setText(spanned.subSequence(TIP_MAX_CHARS, 2 * TIP_MAX_CHARS));
                        mBubbleTextView.measure(0, 0);
                        w = Math.max(w, mBubbleTextView.getMeasuredWidth());
                    }
                    mBubbleTextView.setWidth(w);
                }
            } else {
                // Html.fromHtml turns line breaks into newlines, so the parts are the tip's
                // explicit lines. split drops trailing empty strings, so "abc\n" yields one part
                // and no width is fixed.
                split = str.split("\n");
                if (split.length >= 2) {
                    // If either of the first two lines is too long, the width is set from the
                    // first 12 characters of the first long line; the first line wins when both
                    // are long.
                    if (split[0].length() > TIP_MAX_CHARS || split[1].length() > TIP_MAX_CHARS) {
                        if (split[0].length() > TIP_MAX_CHARS) {
                            mBubbleTextView.setText(split[0].substring(0, TIP_MAX_CHARS));
                            mBubbleTextView.measure(0, 0);
                            int w = mBubbleTextView.getMeasuredWidth();
                            mBubbleTextView.setWidth(w);
                        } else {
                            if (split[1].length() > TIP_MAX_CHARS) {
                                mBubbleTextView.setText(split[1].substring(0, TIP_MAX_CHARS));
                                mBubbleTextView.measure(0, 0);
                                int w = mBubbleTextView.getMeasuredWidth();
                                mBubbleTextView.setWidth(w);
                            }
                        }
                    } else {
                        // Both lines fit, so the width is the wider of the two, keeping each on
                        // its own line.
                        mBubbleTextView.setText(split[0]);
                        mBubbleTextView.measure(0, 0);
                        int w1 = mBubbleTextView.getMeasuredWidth();
                        mBubbleTextView.setText(split[1]);
                        mBubbleTextView.measure(0, 0);
                        int w2 = mBubbleTextView.getMeasuredWidth();
                        int w = Math.max(w1, w2);
                        mBubbleTextView.setWidth(w);
                    }
                }
            }
            // The measurements above leave a slice in the view; the full parsed text is set last.
            mBubbleTextView.setText(spanned);
        } else {
            mBubbleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bubble window params: not focusable and not touch-modal, so key events and
     * touches outside it still reach the activity, and sized to the measured bubble.
     */
    private void initBubbleLayoutParams() {
        mBubbleParams = new WindowManager.LayoutParams();
        mBubbleParams.type = 1998;  // 子窗口类型
        mBubbleParams.format = PixelFormat.RGBA_8888;
        mBubbleParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (mGameAdapteCutout) {
            mBubbleParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            mBubbleParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // Needed first: width and height below come from this measurement.
        mBubbleView.measure(0, 0);  // 测量气泡控件实际大小
        mBubbleParams.width = mBubbleView.getMeasuredWidth();
        mBubbleParams.height = mBubbleView.getMeasuredHeight();

        // Placed from mLocation, the ball's current edge, not the configured one.
        switch (mLocation) {
            case LOCATION_LEFT:
                // 显示在浮窗右侧
                mBubbleParams.x = mFloatBallParams.x + mFloatBallParams.width + DensityUtil.dip2px(mActivityRef.get(), 10);
                // Vertically centred on the ball: ball y 300, height 135 and bubble height 60 give
                // 300 + 75 / 2 = 337.
                mBubbleParams.y = mFloatBallParams.y + (mFloatBallParams.height - mBubbleParams.height) / 2;
                break;
            case LOCATION_RIGHT:
                // 显示在浮窗左侧
                mBubbleParams.x = mFloatBallParams.x - mBubbleParams.width - DensityUtil.dip2px(mActivityRef.get(), 10);
                mBubbleParams.y = mFloatBallParams.y + (mFloatBallParams.height - mBubbleParams.height) / 2;
                break;
            case LOCATION_TOP:
            case LOCATION_BOTTOM:
                // Top or bottom ball: bubble goes right of the ball unless its right edge would
                // pass the screen width, then left of it, with no 10 dp gap in either case.
                int x = mFloatBallParams.x + mFloatBallParams.width; // 默认显示在浮窗右侧
                if (x >= mScreenWidth - mBubbleParams.width) {
                    x = mFloatBallParams.x - mBubbleParams.width;
                }
                mBubbleParams.x = x;
                mBubbleParams.y = mFloatBallParams.y + (mFloatBallParams.height - mBubbleParams.height) / 2;
                break;
            default:
                LogUtil.e("无法识别mShowLocation = " + mShowLocation);
                break;
        }
    }


    /**
     * Passing false does nothing. After any click on the ball or bubble removal in this session,
     * the guide is not shown.
     */
    private void showFingerGuide(boolean show) {

        try {
            LogUtil.i("jdoe", "mIsClicked:---" + mIsClicked);

            if (mIsClicked) {  //点击过悬浮球后不再显示新手指引
                return;
            }
            if (show) {
                // The image view is kept across guides, while its params are rebuilt after each
                // hideFingerGuide.
                if (mFingerImage == null) {
                    mFingerImage = new ImageView(mActivityRef.get());
                }
                String imageId = "com_dorvolin_icon_finger";
                // Right and bottom balls use the right-hand finger image so it points back at the
                // ball.
                if (mLocation == LOCATION_RIGHT || mLocation == LOCATION_BOTTOM) {
                    imageId = "com_dorvolin_icon_finger_right";
                }
                mFingerImage.setImageResource(ResUtil.getDrawableId(mActivityRef.get(), imageId));
                // Params are null after hideFingerGuide, so each new guide is placed from the
                // ball's current position.
                if (mFingerParams == null) {
                    initFingerLayoutParams(mActivityRef.get());
                }
                // Skips an image that is already attached, so repeated calls do not add it twice
                // or start a second animation.
                if (mFingerImage.getParent() == null) {
                    mWindowManager.addView(mFingerImage, mFingerParams);
                    startFingerAnimation(mFingerImage);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("显示悬浮窗指引异常:" + e.getMessage());
        }

    }

    /**
     * Inflates the ball layout and finds the logo and red-point views used elsewhere.
     */
    private void createFloatBallView(Activity activity) {
        mFloatBallView = (ViewGroup) LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "com_dorvolin_float_ball"), null);
        mLogoImage = mFloatBallView.findViewById(ResUtil.getId(activity, "iv_logo"));
        mRedPoint = mFloatBallView.findViewById(ResUtil.getId(activity, "iv_red_point"));

        // Measured here so hideToEdge can use getMeasuredWidth and getMeasuredHeight for its
        // half-off offset.
        mFloatBallView.measure(0, 0);
        // With an empty logo URL the layout's own image stays.
        if (!TextUtils.isEmpty(mLogoUrl)) {
            l.c(activity)
                    .G(mLogoUrl)
                    .r(ResUtil.getDrawableId(activity, "com_dorvolin_float_icon_logo"))
                    .p(ResUtil.getDrawableId(activity, "com_dorvolin_float_icon_logo"))
                    .a(mLogoImage);
        }
    }


    /**
     * Builds the ball's window params: size from the screen, position from the saved spot or the
     * configured default.
     */
    private void initFloatBallLayoutParams(Activity activity) {
        mFloatBallParams = new WindowManager.LayoutParams();
        mFloatBallParams.type = 1999;  // 子窗口类型
        mFloatBallParams.format = PixelFormat.RGBA_8888;
        if (mGameAdapteCutout) {
            mFloatBallParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            mFloatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }


        // LEFT|TOP makes x and y offsets from the window's top-left corner, which every position
        // calculation in this class assumes.
        mFloatBallParams.gravity = Gravity.LEFT | Gravity.TOP;  // 重要！指定LayoutParams的Gravity属性

        // 默认位置，屏幕的宽，和高，转化
        Rect outRectangle = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getGlobalVisibleRect(outRectangle);
        mScreenWidth = outRectangle.right - outRectangle.left;
        mScreenHeight = outRectangle.bottom - outRectangle.top;
        LogUtil.debug("floatball w = " + (outRectangle.right - outRectangle.left) + " ,h =  " + (outRectangle.bottom - outRectangle.top));
        // The ball is a square one eighth of the shorter side: 1920 x 1080 gives 135 x 135.
        if (mScreenWidth < mScreenHeight) {
            mFloatBallParams.width = mScreenWidth / 8;
            mFloatBallParams.height = mScreenWidth / 8;
        } else {
            mFloatBallParams.width = mScreenHeight / 8;
            mFloatBallParams.height = mScreenHeight / 8;
        }

        mStatusBarHeight = getStatusBarHeight(activity);
        // The saved position is a one-entry array keyed by x and holding y; a key of -1 means
        // nothing has been saved. updateFloatBall writes it on every drag step.
        SparseArray<Integer> lastPos = PrefsUtils.getFloatBallPosition(mApplication);
        if (lastPos.keyAt(0) != -1) { // 保存过悬浮窗最后位置
            mFloatBallParams.x = lastPos.keyAt(0);
            mFloatBallParams.y = lastPos.get(mFloatBallParams.x);
            // A saved spot outside the screen, for example from a larger window in an earlier
            // session, falls back to the default placement.
            if (mFloatBallParams.x < 0 || mFloatBallParams.x > mScreenWidth
                    || mFloatBallParams.y < 0 || mFloatBallParams.y > mScreenHeight) {
                placeFloatBallByDefault(); // 不在可点击范围内，重新定位位置
            } else {
                // 针对角落圆点，需要修正位置
                if (mShowLocation == LOCATION_LEFT || mShowLocation == LOCATION_RIGHT) {
                    if (mFloatBallParams.x < (mScreenWidth / 2)) {
                        mLocation = LOCATION_LEFT;
                    } else {
                        mLocation = LOCATION_RIGHT;
                    }
                } else {
                    if (mFloatBallParams.y < (mScreenHeight / 2)) {
                        mLocation = LOCATION_TOP;
                    } else {
                        mLocation = LOCATION_BOTTOM;
                    }
                }
            }
        } else { // 没有，首次显示
            placeFloatBallByDefault();
        }
    }

    /**
     * Places the ball on the configured edge at mRate along it. On 1920 x 1080 with a 135 ball and
     * rate 0.3: RIGHT gives x = 1785, y = 283; TOP gives x = (int) (1785 * 0.3) = 535, y = 0.
     */
    private void placeFloatBallByDefault() {
        final int maxY = mScreenHeight - mFloatBallParams.height;
        final int maxX = mScreenWidth - mFloatBallParams.width;
        switch (mShowLocation) {
            case LOCATION_LEFT:
                mFloatBallParams.x = 0;
                mFloatBallParams.y = (int) (maxY * mRate);
                break;
            case LOCATION_RIGHT:
                mFloatBallParams.x = mScreenWidth - mFloatBallParams.width;
                mFloatBallParams.y = (int) (maxY * mRate);
                break;
            case LOCATION_TOP:
                mFloatBallParams.x = (int) (maxX * mRate);
                mFloatBallParams.y = 0;
                break;
            case LOCATION_BOTTOM:
                mFloatBallParams.x = (int) (maxX * mRate);
                mFloatBallParams.y = mScreenHeight - mFloatBallParams.height;
                break;
            default:
                LogUtil.e("无法识别mShowLocation = " + mShowLocation);
                break;
        }
    }

    /**
     * Finger window is one seventh of the shorter side (1080 gives 154) and sits next to the ball
     * on the side facing into the screen. The top and bottom cases rotate mFingerImage, so it must
     * already exist.
     */
    private void initFingerLayoutParams(Activity activity) {
        mFingerParams = new WindowManager.LayoutParams();
        mFingerParams.type = 1998;  // 子窗口类型
        mFingerParams.format = PixelFormat.RGBA_8888;
        mFingerParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (mGameAdapteCutout) {
            mFingerParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            mFingerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // Square size assigned to width and height in one statement.
        if (mScreenWidth < mScreenHeight) {
            mFingerParams.width = mFingerParams.height = mScreenWidth / 7;
        } else {
            mFingerParams.width = mFingerParams.height = mScreenHeight / 7;
        }
        switch (mLocation) {
            case LOCATION_LEFT:
                // 显示在浮窗右侧
                mFingerParams.x = mFloatBallParams.x + mFloatBallParams.width;
                mFingerParams.y = mFloatBallParams.y;
                break;
            case LOCATION_RIGHT:
                // 显示在浮窗左侧
                mFingerParams.x = mFloatBallParams.x - mFingerParams.width;
                mFingerParams.y = mFloatBallParams.y;
                break;
            case LOCATION_TOP:
                // 显示在浮窗下侧
                mFingerImage.setRotation(90);
                mFingerParams.x = mFloatBallParams.x;
                mFingerParams.y = mFloatBallParams.y + mFloatBallParams.height;
                break;
            case LOCATION_BOTTOM:
                // 显示在浮窗上侧
                mFingerImage.setRotation(90);
                mFingerParams.x = mFloatBallParams.x;
                mFingerParams.y = mFloatBallParams.y - mFingerParams.height;
                break;
            default:
                LogUtil.e("无法识别mShowLocation = " + mShowLocation);
                break;
        }
    }

    /**
     * Creates the Handler, posts the first edge hide 3 s out, and installs the drag/tap listener.
     * The listener returns true for every event, so the ball view consumes the whole gesture.
     */
    private void setupFloatBallTouch() {
        mHandler = new Handler();
        mEdgeHideRunnable = new Runnable() {
            @Override
            public void run() {
                // Kept visible while the guide or bubble is attached, since both are placed beside
                // the ball; the bubble paths post this again after removing it.
                if (mFingerImage != null && mFingerImage.getParent() != null) {
                    return;
                }
                if (mBubbleView != null && mBubbleView.getParent() != null) {
                    return;
                }
                hideToEdge(mFloatBallView);
            }
        };
        mHandler.postDelayed(mEdgeHideRunnable, 3000);

        mFloatBallView.setOnTouchListener(new View.OnTouchListener() {
            private int lastX, lastY;  // 记录每次触摸事件时的坐标
            private int downRawX, downRawY;  // 记录按下（ACTION_DOWN）时 第一次触摸的点

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 收起新手指引
                        hideFingerGuide();
                        mIsClicked = true;

                        // 点击后不显示手指了
                        if (mGuideEnabled) {
                            PrefsUtils.setFloatBallClicked(mFloatBallView.getContext(), true);
                        }

                        removeBubbleView(false); // 点了之后就不显示气泡了
                        if (mHandler != null && mTipDismissRunnable != null) {
                            mHandler.removeCallbacks(mTipDismissRunnable);
                            mTipDismissRunnable = null;
                        }
                        mTouchUp = false;
                        // Window alpha back to fully opaque for the press.
                        mFloatBallParams.alpha = 1.0f;
                        // Snaps the ball to its edge coordinate, so a half-hidden LEFT ball at x =
                        // -67 returns to 0 at once; the slide-out below then only plays its
                        // rotation and fade.
                        switch (mLocation) {
                            case LOCATION_LEFT:
                                mFloatBallParams.x = 0;
                                break;
                            case LOCATION_RIGHT:
                                mFloatBallParams.x = mScreenWidth - mFloatBallParams.width;
                                break;
                            case LOCATION_TOP:
                                mFloatBallParams.y = 0;
                                break;
                            case LOCATION_BOTTOM:
                                mFloatBallParams.y = mScreenHeight - mFloatBallParams.height;
                                break;
                        }
                        // Down position is kept for the tap test; last position feeds the per-move
                        // deltas.
                        lastX = downRawX = (int) event.getRawX();
                        lastY = downRawY = (int) event.getRawY();
                        updateFloatBall(mFloatBallView, mFloatBallParams);
                        // 已隐藏到边缘时先弹出，动画结束后再打开用户中心
                        if (mEdgeHidden) {
                            showFromEdge(mFloatBallView, true);
                            mShowUserCenter = false;
                        } else {
                            mShowUserCenter = true;
                        }
                        // 移除隐藏计时任务
                        mHandler.removeCallbacks(mEdgeHideRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTouchUp = true;
                        int upRawX = (int) event.getRawX();
                        int upRawY = (int) event.getRawY();
                        handleTouchUp(event, upRawX, upRawY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves by the raw-coordinate change since the last event, then clamps to
                        // [0, screen - ball size]; from x = 0 a move of -30 gives -30, clamped
                        // back to 0.
                        mFloatBallParams.x += (int) event.getRawX() - lastX;
                        mFloatBallParams.y += (int) event.getRawY() - lastY;
                        // 范围限定
                        mFloatBallParams.x = mFloatBallParams.x < 0 ? 0 : mFloatBallParams.x;
                        mFloatBallParams.x = mFloatBallParams.x > (mScreenWidth - mFloatBallParams.width) ? (mScreenWidth - mFloatBallParams.width) : mFloatBallParams.x;
                        mFloatBallParams.y = mFloatBallParams.y < 0 ? 0 : mFloatBallParams.y;
                        mFloatBallParams.y = mFloatBallParams.y > (mScreenHeight - mFloatBallParams.height) ? (mScreenHeight - mFloatBallParams.height) : mFloatBallParams.y;

                        // Each move step updates the window and writes the position to
                        // preferences.
                        updateFloatBall(mFloatBallView, mFloatBallParams);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }
                return true;
            }

            // Treats the gesture as a tap or a drag and finishes accordingly, then re-arms the
            // auto-hide.
            private void handleTouchUp(MotionEvent event, int upRawX, int upRawY) {
                // 移动距离小于5像素视为点击
                if (Math.abs(upRawX - downRawX) < 5 && Math.abs(upRawY - downRawY) < 5) {
                    LogUtil.e("悬浮球被点击， mShowUserCenter：" + mShowUserCenter);
                    ReportManager.getInstance().reportEvent(mApplication, "float_ball");
                    // Disabled on every tap; onUserCenterDismissed enables it again when the ball
                    // is re-added.
                    mFloatBallView.setEnabled(false);
                    if (mShowUserCenter) {
                        LogUtil.e("显示悬浮球内容");
                        openUserCenter();
                    }
                } else {  // 移动吸附
                    // Snaps along the configured axis by where the finger was lifted: width 1920
                    // and rawX 1000 give x = 1920 - 135 = 1785 and LOCATION_RIGHT.
                    if (mShowLocation != LOCATION_TOP && mShowLocation != LOCATION_BOTTOM) {
                        if (event.getRawX() < (mScreenWidth / 2)) {
                            mFloatBallParams.x = 0;
                            mLocation = LOCATION_LEFT;
                        } else {
                            mFloatBallParams.x = mScreenWidth - mFloatBallParams.width;
                            mLocation = LOCATION_RIGHT;
                        }
                        if (mFloatBallParams.y < 0) { //顶部滑出重置位置到0
                            mFloatBallParams.y = 0;
                        }

                        if (mFloatBallParams.y > (mScreenHeight - mFloatBallParams.height)) { //底部滑出操作，重置位置到屏幕高度-悬浮球高度
                            mFloatBallParams.y = (mScreenHeight - mFloatBallParams.height);
                        }
                    } else {
                        if (event.getRawY() < (mScreenHeight / 2)) {
                            mFloatBallParams.y = 0; //顶部左右滑出操作重置位置为0
                            mLocation = LOCATION_TOP;
                        } else {
                            mFloatBallParams.y = mScreenHeight - mFloatBallParams.height;//底部左右滑出重置位置为   (mScreenHeight - mFloatBallParams.height)
                            mLocation = LOCATION_BOTTOM;
                        }

                        if (mFloatBallParams.x < 0) { //左侧滑出后位置重置为0
                            mFloatBallParams.x = 0;
                        }

                        if (mFloatBallParams.x > (mScreenWidth - mFloatBallParams.width)) {  //右侧操作
                            mFloatBallParams.x = mScreenWidth - mFloatBallParams.width;
                        }
                    }
                    updateFloatBall(mFloatBallView, mFloatBallParams);
                }
                // Auto-hide is re-armed 3 s after the gesture, also after a tap that opened the
                // user center.
                if (mFloatBallView.getVisibility() == View.VISIBLE) { // 3秒后隐藏到边缘
                    mHandler.postDelayed(mEdgeHideRunnable, 3000);
                }
            }
        });
    }

    /**
     * Applies params to the window and saves the position, so every drag step and snap is
     * persisted.
     */
    private void updateFloatBall(View floatBall, WindowManager.LayoutParams lp) {
        mWindowManager.updateViewLayout(floatBall, lp);
        PrefsUtils.saveFloatBallPosition(mApplication, lp.x, lp.y);
    }

    /**
     * Pauses bubble refresh, detaches the ball, picks the user-center window size from
     * orientation, device type and UI style, then shows it in a dialog or popup.
     */
    private void openUserCenter() {
        LogUtil.debug("打开悬浮窗");

        if (mWindowManager == null) {
            return;
        }
        // Set before the activity check, so the refresh task waits from here on.
        mUserCenterOpen = true;
        if (mActivityRef.get() == null || mActivityRef.get().isFinishing()) {
            return;
        }
        // 隐藏掉浮标
        if (mLogoImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mLogoImage.getDrawable()).stop();
        }
        if (mFloatBallView != null && mFloatBallView.getParent() != null) {
            mWindowManager.removeView(mFloatBallView);
        }
        int gravity = Gravity.LEFT | Gravity.BOTTOM;
        int height = mScreenHeight;

        String url = UserCenterUrlBuilder.getInstance().getUserCenterUrl(mActivityRef.get());
        int deviceType = DeviceInfo.getDeviceType(mApplication);

        int animId = 0;
        int width = mScreenWidth;
        // Landscape sizes on 1920 x 1080: pad gives width (int) (1080 * 0.74) = 799; full screen
        // gives (int) (1920 * 0.88) = 1689; new style gives 1080 * 900 / 1080 = 900; old style
        // gives max(1600, 1700) = 1700, capped at 1920. All anchor LEFT|TOP.
        if (mScreenWidth > mScreenHeight) {
            mIsLandscape = true;
            switch (deviceType) {
                case DeviceInfo.DEVICE_PAD:
                    width = (int) (mScreenHeight * 0.74);
                    height = mScreenHeight;
                    gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case DeviceInfo.DEVICE_FULL_SCREEN:
                    width = (int) (mScreenWidth * 0.88);
                    gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                default:
                    if (UiStyleUtil.isNewStyle()) {
                        // 横屏下界面宽度按高度的 900/1080 计算
                        width = (int) (mScreenHeight * 900.0 / 1080.0);
                        height = mScreenHeight;
                        gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        // 横屏显示在左侧
                        width = Math.max((mScreenWidth * 5) / 6, 1700);
                        width = Math.min(width, mScreenWidth);
                        height = mScreenHeight;
                        gravity = Gravity.LEFT | Gravity.TOP;
                    }
                    break;
            }
        } else {
            mIsLandscape = false;
            switch (deviceType) {
                case DeviceInfo.DEVICE_PAD:
                    width = mScreenWidth;
                    height = (int) (width / 0.97);
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case DeviceInfo.DEVICE_FULL_SCREEN:
                    width = mScreenWidth;
                    height = (int) (mScreenHeight * 0.88);
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                default:
                    if (UiStyleUtil.isNewStyle()) {
                        height = mScreenHeight;
                    } else {
                        // 竖屏显示在底部
                        height = Math.max((mScreenHeight * 5) / 6, 1700);
                        height = Math.min(height, mScreenHeight);
                        gravity = Gravity.LEFT | Gravity.BOTTOM;
                    }
                    break;
            }
        }
        // Carries pending bubble data so the page can open on what the bubble advertised.
        if (!TextUtils.isEmpty(mBubbleJson)) {
            url += ("&bubble_json=" + Uri.encode(mBubbleJson));
        }
        // The animation style follows orientation: slide from the left in landscape, from the
        // bottom in portrait.
        if (mIsLandscape) {
            animId = ResUtil.getStyle(mActivityRef.get(), "com_dorvolin_left_anim");
        } else {
            animId = ResUtil.getStyle(mActivityRef.get(), "com_dorvolin_bottom_anim");
        }


        // 使用dialog，适配全面屏
        if (DeviceInfo.getDeviceType(mApplication) > DeviceInfo.DEVICE_PAD) {
            showContentDialog(width, height, gravity, url, animId);
        } else {
            showContentPopup(width, height, gravity, url, deviceType, animId);
        }
        // Cleared after use so later openings do not repeat the bubble and waiting tip runnables
        // find nothing to show.
        this.mBubbleJson = "";  // 清空json
    }

    /**
     * Passes the computed size, URL, animation style and gravity as dialog arguments and shows it
     * with the current activity's fragment manager.
     */
    private void showContentDialog(int width, int height, int gravity, String url, int animId) {
        mContentDialog = new ContentDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putString("url", url);
        bundle.putInt("anim_id", animId);
        bundle.putInt("gravity", gravity);
        mContentDialog.setArguments(bundle);
        mContentDialog.setOnDismissListener(new ContentDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared before the restore so showBubbleView stops treating the user center as
                // open.
                mContentDialog = null;
                onUserCenterDismissed();
            }
        });
        mContentDialog.show(CurrentActivity.getActivity().getFragmentManager(), "floatContentView2");
    }

    /**
     * Builds the popup from a layout holding a loading image, a failure view and a web-view
     * container, wires page and close callbacks, and loads the URL. The gray background and
     * loading image stay until the first page finishes.
     */
    private void showContentPopup(int width, int height, int gravity, String url, final int deviceType, int animId) {
        final Activity activity = mActivityRef.get();
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "com_dorvolin_float_webview"), null);
        final LinearLayout ll_wv = layout.findViewById(ResUtil.getId(activity, "ll_wv"));

        final ImageView loadingView = layout.findViewById(ResUtil.getId(activity, "iv_loading"));
        loadingView.setVisibility(View.VISIBLE);
        l.c(activity)
                .a(Integer.valueOf(ResUtil.getDrawableId(activity, "com_dorvolin_loading")))
                .a(loadingView);

        //获取页面加载失败视图，添加点击处理
        final LinearLayout loadFailedView = layout.findViewById(ResUtil.getId(activity, "ll_failure"));
        // The failure view shows on load errors, hides when a page starts, and a tap on it
        // reloads.
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        // WebView 的 Context 是 MutableContextWrapper，替换为当前 Activity
        mWebView = X5WebViewFactory.obtain(activity);
        ((MutableContextWrapper) mWebView.getContext()).setBaseContext(activity);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_wv.addView(mWebView, webViewParams);
        mWebView.setCallback(new WebViewCallback() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailedView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug("加载完成：" + url);
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    layout.setBackground(null);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
        // The page may close the user center and say whether the ball should come back; the
        // dismiss is posted to the main-thread handler so it runs on the UI thread whatever thread
        // delivers the close.
        mWebView.setOnCloseListener(new WebBridge.OnCloseListener() {
            @Override
            public void onClose(boolean canRestore) {
                mCanRestore = canRestore;
                CurrentActivity.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContentPopup != null) {
                            mContentPopup.dismiss();
                        }
                    }
                });
            }
        });

        mWebView.loadUrl(url);

        LogUtil.debug("width = " + width + " ,height =" + height);
        mContentPopup = new SswlPopupWindow(activity, 0, 0,
                width, height, gravity, true);
        layout.setBackgroundResource(ResUtil.getColorId(activity, "com_dorvolin_color_gray_bg"));
        // Back is handed to the page's android_back script instead of closing the popup directly.
        mContentPopup.setOnBackKeyListener(new SswlPopupWindow.OnBackKeyListener() {
            @Override
            public void onBackPressed() {
                mWebView.loadUrl("javascript:android_back()");
            }
        });

        // Container sized to exactly the popup size.
        ll_wv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        mContentPopup.show(layout, animId);

        // Dismissal restores the ball and hands the web view back to the factory.
        mContentPopup.setOnDismissListener(new SswlPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onUserCenterDismissed();

                X5WebViewFactory.recycle(mWebView);
            }
        });

        // The adjust flag is true only for device types below DEVICE_PAD with the old style;
        // keyboard show and hide are relayed to the page as script calls.
        SoftInputAdjuster.attach(activity, ll_wv, true, deviceType < DeviceInfo.DEVICE_PAD && !UiStyleUtil.isNewStyle(), new SoftInputAdjuster.SoftInputListener() {
            @Override
            public void onKeyboardShown() { // 软键盘弹起
                mWebView.loadUrl("javascript:onKeyboardShow()");
                LogUtil.debug("键盘显示");
            }

            @Override
            public void onKeyboardHidden() {  // 软键盘消失
                mWebView.loadUrl("javascript:OnBlur()");
                LogUtil.debug("键盘消失");
            }
        });
    }

    /**
     * Re-adds the ball only if it is detached and the page allowed it, resumes bubble refresh, and
     * refreshes the red point from the unread count.
     */
    private void onUserCenterDismissed() {
        LogUtil.e("悬浮窗消失");
        if (mFloatBallView.getParent() == null && mCanRestore) {
            if (mWindowManager != null) {
                mWindowManager.addView(mFloatBallView, mFloatBallParams);
                mFloatBallView.setEnabled(true);
                // Posted to the logo so the animation starts once the re-attached view runs its
                // queued work; setOneShot(false) makes it loop.
                mLogoImage.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLogoImage.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) mLogoImage.getDrawable();
                            animationDrawable.start();
                            // 循环播放
                            animationDrawable.setOneShot(false);
                        }
                    }
                });
            }
        }

        // Lets a waiting refresh task continue.
        mUserCenterOpen = false;
        UserCenterManager.getInstance().getUnreadCount(mActivityRef.get(), new UnreadCountCallback() {
            @Override
            public void onSuccess(int totalUnreadCount) {
                setRedPointCount(totalUnreadCount);
            }

            // On failure the red point keeps its current state.
            @Override
            public void onFailure(int code, String msg) { //请求失败 不要进行设置红点的显示与隐藏
            }
        });
    }

    /**
     * Hosts forward activity results here; they reach the web view last set by showContentPopup
     * and are dropped if none has been obtained.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Slides the ball half past its current edge over 300 ms with a bounce while rotating it and
     * fading the view to half alpha. Window updates are skipped while the ball is detached.
     */
    private void hideToEdge(final View floatView) {
        ValueAnimator animator = null;
        ObjectAnimator obj_rotate = null;
        ObjectAnimator obj_alpha = null;
        switch (mLocation) {
            case LOCATION_LEFT:
                // Left edge: from the current x to minus half the measured width, 0 to -67 for a
                // 135 px ball.
                animator = ValueAnimator.ofInt(mFloatBallParams.x, -floatView.getMeasuredWidth() / 2);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.x = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, 90.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 1.0f, 0.5f);
                break;
            case LOCATION_RIGHT:
                // Right edge: to screen width minus half the ball, 1920 - 67 = 1853, leaving half
                // the ball visible.
                animator = ValueAnimator.ofInt(mFloatBallParams.x, mScreenWidth - mFloatBallParams.width / 2);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.x = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, -90.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 1.0f, 0.5f);
                break;

            case LOCATION_TOP:
                animator = ValueAnimator.ofInt(mFloatBallParams.y, -floatView.getMeasuredHeight() / 2);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.y = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, 180.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 1.0f, 0.5f);
                break;

            case LOCATION_BOTTOM:
                animator = ValueAnimator.ofInt(mFloatBallParams.y, mScreenHeight - mFloatBallParams.height / 2);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.y = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, -90.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 1.0f, 0.5f);
                break;
        }

        if (animator != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator).with(obj_rotate).with(obj_alpha);
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtil.debug("开始动画");
                    // Flags are replaced with FLAG_LAYOUT_NO_LIMITS so the window may extend past
                    // the screen edge; they stay in the params for later updates.
                    mFloatBallParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtil.debug("结束动画");
                }
            });
            animatorSet.start();
            // Marked hidden as soon as the animation starts, not when it ends.
            mEdgeHidden = true;
        }
    }

    /**
     * Slides a half-hidden ball back to its edge. It does nothing while the ball is detached, for
     * example while the user center is open. When showUserCenter is true, the user center opens at
     * the end of the 300 ms slide if the finger has been lifted by then; a press still held past the
     * animation opens it when the finger lifts without moving.
     */
    private void showFromEdge(View floatView, final boolean showUserCenter) {
        // Skips a detached ball so no window updates run while the user center is open.
        if (mWindowManager == null || floatView.getParent() == null) {
            return;
        }
        ValueAnimator animator = null;
        ObjectAnimator obj_rotate = null;
        ObjectAnimator obj_alpha = null;
        // Moves back to the edge coordinate for mLocation, turning once and fading from 0.5 to 1.
        switch (mLocation) {
            case LOCATION_LEFT:
                animator = ValueAnimator.ofInt(mFloatBallParams.x, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.x = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, 360.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 0.5f, 1.0f);
                break;
            case LOCATION_RIGHT:
                animator = ValueAnimator.ofInt(mFloatBallParams.x, mScreenWidth - mFloatBallParams.width);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.x = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, 360.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 0.5f, 1.0f);
                break;
            case LOCATION_TOP:
                animator = ValueAnimator.ofInt(mFloatBallParams.y, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.y = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, 360.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 0.5f, 1.0f);
                break;
            case LOCATION_BOTTOM:
                animator = ValueAnimator.ofInt(mFloatBallParams.y, mScreenHeight - mFloatBallParams.height);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        mFloatBallParams.y = animatedValue;
                        if (floatView.getParent() != null) {
                            mWindowManager.updateViewLayout(floatView, mFloatBallParams);
                        }
                    }
                });
                //设置一个默认的旋转角度值
                obj_rotate = ObjectAnimator.ofFloat(floatView, "rotation", 0.0f, 360.0f);
                obj_alpha = ObjectAnimator.ofFloat(floatView, "alpha", 0.5f, 1.0f);
                break;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Linear interpolation here, unlike the bouncing hide.
        animatorSet.play(animator).with(obj_alpha).with(obj_rotate);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        if (showUserCenter) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mTouchUp) {
                        LogUtil.i("jdoe", "显示用户中心");
                        openUserCenter();
                    } else {
                        mShowUserCenter = true;
                    }
                }
            });
        }
        animatorSet.start();
        // Marked shown at start, so a quick hide timer sees the ball as already out.
        mEdgeHidden = false;

    }


    /**
     * Pokes the finger away from the ball by half its size and back, every 800 ms, until
     * hideFingerGuide cancels it; with width 154 the swing is 77 px.
     */
    private void startFingerAnimation(final View fingerView) {
        ValueAnimator fingerAnimator = null;
        switch (mLocation) {
            case LOCATION_LEFT:
                fingerAnimator = ValueAnimator.ofInt(mFingerParams.x
                        , (int) (mFingerParams.x + mFingerParams.width * 0.5), mFingerParams.x);
                fingerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Guarded because the finger window may be removed between frames.
                        try {
                            int animatedValue = (int) animation.getAnimatedValue();
                            mFingerParams.x = animatedValue;
                            if (fingerView.getParent() != null) {
                                mWindowManager.updateViewLayout(fingerView, mFingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case LOCATION_RIGHT:
                fingerAnimator = ValueAnimator.ofInt(mFingerParams.x,
                        (int) (mFingerParams.x - mFingerParams.width * 0.5), mFingerParams.x);
                fingerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            int animatedValue = (int) animation.getAnimatedValue();
                            mFingerParams.x = animatedValue;
                            if (fingerView.getParent() != null) {
                                mWindowManager.updateViewLayout(fingerView, mFingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case LOCATION_TOP:
                fingerAnimator = ValueAnimator.ofInt(mFingerParams.y,
                        (int) (mFingerParams.y + mFingerParams.height * 0.5), mFingerParams.y);
                fingerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            int animatedValue = (int) animation.getAnimatedValue();
                            mFingerParams.y = animatedValue;
                            if (fingerView.getParent() != null) {
                                mWindowManager.updateViewLayout(fingerView, mFingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case LOCATION_BOTTOM:
                fingerAnimator = ValueAnimator.ofInt(mFingerParams.y,
                        (int) (mFingerParams.y - mFingerParams.height * 0.5), mFingerParams.y);
                fingerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            int animatedValue = (int) animation.getAnimatedValue();
                            mFingerParams.y = animatedValue;
                            if (fingerView.getParent() != null) {
                                mWindowManager.updateViewLayout(fingerView, mFingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }

        // Infinite repeat is set on the inner animator, so the set never finishes by itself.
        fingerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFingerAnimSet = new AnimatorSet();
        mFingerAnimSet.play(fingerAnimator);
        mFingerAnimSet.setDuration(800);
        mFingerAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mFingerAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        mFingerAnimSet.start();
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int result = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        LogUtil.debug("getStatusBarHeight height:" + result);
        return result;
    }

    /**
     * Tears down in order: pending callbacks and the Handler, the refresh timer, a showing popup,
     * then the ball, guide and bubble windows, and only then the window manager that their removal
     * needs.
     */
    public void release() {
        LogUtil.e("user42", "onDestroyFloatView...");
        if (mHandler != null) {
            if (mEdgeHideRunnable != null) {
                mHandler.removeCallbacks(mEdgeHideRunnable);
                mEdgeHideRunnable = null;
            }
            if (mBubbleShowRunnable != null) {
                mHandler.removeCallbacks(mBubbleShowRunnable);
                mBubbleShowRunnable = null;
            }
            if (mTipRunnable != null) {
                mHandler.removeCallbacks(mTipRunnable);
                mTipRunnable = null;
            }
            if (mTipDismissRunnable != null) {
                mHandler.removeCallbacks(mTipDismissRunnable);
                mTipDismissRunnable = null;
            }
            // With the Handler gone, showBubble returns early until the next show().
            mHandler = null;
        }

        if (mBubbleTimer != null && mBubbleTimerTask != null) {
            mBubbleTimer.cancel();
            mBubbleTimer = null;
            mBubbleTimerTask = null;
        }
        if (mContentPopup != null && mContentPopup.isShowing()) {
            mContentPopup.dismiss();
            mContentPopup = null;
        }

        if (mWindowManager != null) {
            if (mFloatBallView != null && mFloatBallView.getParent() != null) {
                if (mLogoImage.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mLogoImage.getDrawable()).stop();
                }
                // removeViewImmediate detaches synchronously, so a following show() can add a new
                // ball at once.
                mWindowManager.removeViewImmediate(mFloatBallView);
            }
        }
        // Called before mWindowManager is cleared because it removes the finger window through it.
        hideFingerGuide();
        if (mBubbleView != null && mBubbleView.getParent() != null) {
            mWindowManager.removeViewImmediate(mBubbleView);
            mBubbleView = null;
            mBubbleParams = null;
        }

        // A new show() may show the guide again, subject to the saved clicked preference.
        this.mIsClicked = false;  // 点击置空
        mWindowManager = null;
    }

    /**
     * Does nothing unless the finger is attached; otherwise stops its animation, removes its
     * window and drops the params so the next guide is placed afresh. The image view itself is
     * kept for reuse.
     */
    private void hideFingerGuide() {
        if (mFingerImage == null || mFingerImage.getParent() == null) {
            return;
        }
        if (mFingerAnimSet != null) {
            if (mFingerAnimSet.isRunning()) {
                mFingerAnimSet.cancel();
                mFingerAnimSet = null;
            }
        }
        mWindowManager.removeViewImmediate(mFingerImage);
        mFingerParams = null;
    }

}
