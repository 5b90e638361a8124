/*
 * Records a successful login and then brings up the in-game extras. start saves the credentials
 * and user id to preferences and passes the result to the static listener. It then hands the float
 * ball, the first bubble and the live room to runOnGameActivity, which waits until some activity
 * is resumed and not finishing. Both static fields are shared with other code. Only listener is
 * read here.
 */
package com.dorvolin.sdk.module.login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.usercenter.UserCenterManager;
import com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.BubbleResponse;
import com.dorvolin.sdk.thirdsdk.LiveRoomManager;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;

/**
 * 登录完成后进入游戏：保存登录信息，通知渠道（由渠道回调给游戏），再在游戏界面上开启悬浮球、气泡和直播
 */
public class LoginFlow {

    /**
     * Gets the login result after the credentials are stored. start calls it once per call, and
     * before any UI work is queued.
     */
    public interface OnLoginListener {
        void onLogin(AccountInfo info);
    }

    /**
     * Callback for runOnGameActivity. It is always run on the main handler with an activity that
     * was not finishing when it was checked.
     */
    public interface OnActivityReadyListener {
        void onReady(Activity activity);
    }

    /**
     * 等待实名认证完成后再进入游戏的登录结果
     */
    public static AccountInfo pendingInfo;

    /**
     * 官方渠道设置，收到登录结果后回调游戏
     */
    public static OnLoginListener listener;

    /**
     * Volatile so that another thread sees a fully built instance once the null check skips the
     * lock.
     */
    private static volatile LoginFlow instance;

    private LoginFlow() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists yet.
     */
    public static LoginFlow getInstance() {
        if (instance == null) {
            synchronized (LoginFlow.class) {
                if (instance == null) {
                    instance = new LoginFlow();
                }
            }
        }
        return instance;
    }

    /**
     * @param isAuto 是否自动登录（只记日志）
     */
    public void start(Application app, AccountInfo info, boolean isAuto) {
        LogUtil.logInfo("登录成功：" + info.getUserName() + "，自动登录：" + isAuto);
        // 密码已知时保存账号密码，下次打开登录页自动登录
        String password = info.getPassword();
        // The result may carry no password, for example after a token or third-party login. In
        // that case the pair saved earlier for this user name is used. If none was saved, get
        // yields null and the save below is skipped.
        if (TextUtils.isEmpty(password)) {
            password = AccountStore.getSavedAccounts(app, false).get(info.getUserName());
        }
        // Both parts must be non-empty, so a login with no known password writes nothing and keeps
        // any earlier pair.
        if (!TextUtils.isEmpty(info.getUserName()) && !TextUtils.isEmpty(password)) {
            PrefsUtils.saveAccountPair(app, info.getUserName(), password);
        }
        // An empty user id leaves the stored id unchanged rather than clearing it.
        if (!TextUtils.isEmpty(info.getUserId())) {
            PrefsUtils.saveUserId(app, info.getUserId());
        }

        // A null listener means the result is only stored. pendingInfo is neither read nor cleared
        // here.
        if (listener != null) {
            listener.onLogin(info);
        }

        // The UI steps are deferred because the login page may still be on screen and closing when
        // start runs.
        runOnGameActivity(app, new OnActivityReadyListener() {
            @Override
            public void onReady(Activity activity) {
                FloatBallManager.getInstance().show();
                showFirstBubble(activity);
                LiveRoomManager.getInstance().startLive(activity);
            }
        });
    }

    private void showFirstBubble(Activity activity) {
        UserCenterManager.getInstance().requestBubble(activity, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The cast relies on requestBubble delivering a BubbleResponse on success.
                BubbleResponse bubble = (BubbleResponse) response;
                FloatBallManager.getInstance().showBubble(bubble.getType(), bubble.getTips(), bubble.getTipsUrl(),
                        bubble.getQueryInterval(), 0, bubble.getDuration(), bubble.getBubbleJson());
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request is only logged. The float ball stays shown with no bubble and
                // nothing is retried.
                LogUtil.debug("首次气泡文案请求失败：" + msg);
            }
        });
    }

    /**
     * 在游戏的界面上执行：当前 Activity（如正在关闭的登录页）已在结束时，等下一个回到前台的 Activity
     */
    public static void runOnGameActivity(final Application app, final OnActivityReadyListener readyListener) {
        // Posting moves the check to a later main-thread turn. Callers on any thread are handled,
        // and an activity finished just before is already reported by isFinishing.
        CurrentActivity.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity current = CurrentActivity.getActivity();
                if (current != null && !current.isFinishing()) {
                    readyListener.onReady(current);
                    return;
                }
                // No usable activity yet, so the next resume of a non-finishing activity is
                // awaited. Resumes of finishing ones are ignored.
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(final Activity activity) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Unregistering first means only one resume ever triggers readyListener.
                        app.unregisterActivityLifecycleCallbacks(this);
                        // Posting again runs onReady after this lifecycle callback has returned,
                        // not inside it.
                        CurrentActivity.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                readyListener.onReady(activity);
                            }
                        });
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
            }
        });
    }
}
