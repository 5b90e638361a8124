/*
 * Polls the server once a minute for live-stream state. When a stream is on, it obtains a playable
 * FLV address, either directly or by loading a probe page in a hidden WebView and watching its
 * requests. It then either enters the live room or shows a floating live icon. init must run on
 * the singleton before startLive. init decides enabled and starts the audience SDK; startLive
 * checks for a pre-notice, starts polling, and ties pause and resume of playback to app foreground
 * state. Shared fields hold the latest room parameters, the probe retry state and the icon window.
 * Entering the room stops polling and starts a heartbeat; quitting restarts polling at once or
 * after a minute, and onDestroy tears it all down.
 */
package com.dorvolin.sdk.thirdsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.dorvolin.live.entrance.AudienceManager;
import com.dorvolin.live.entrance.OnEnterLiveRoomListener;
import com.dorvolin.live.impl.AudienceManagerImpl;
import com.dorvolin.live.lifecycle.LiveLifecycleCallback;
import com.dorvolin.live.module.im.IMSdkListener;
import com.dorvolin.live.widget.popupwindow.LiveIconPopupWindow;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.core.bean.RoleInfo;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.module.request.RequestManager;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.http.model.LiveInfoResponse;
import com.dorvolin.sdk.net.http.model.LiveNoticeResponse;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.RoleUtils;
import com.dorvolin.sdk.util.ToastUtil;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveRoomManager {

    /**
     * Static so it can be set before the singleton exists. It is passed to the audience SDK at
     * init and sent as a string in every live-info request.
     */
    public static int liveId;

    private static volatile LiveRoomManager instance;
    /**
     * Server state codes: only STATE_ON (1) counts as an active notice or live stream, and any
     * other value is treated as off.
     */
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;

    /**
     * Set only by init from config. Almost every method returns early while it is false, so
     * without init the manager stays idle.
     */
    private boolean enabled;

    private Application appContext;
    private Handler mainHandler;
    /**
     * Runs the minute-by-minute live-info poll. It is cancelled on successful entry and replaced
     * each time polling restarts.
     */
    private Timer enterCheckTimer;
    private TimerTask enterCheckTask;
    /**
     * Runs only while the viewer is in a room: started on entry success, stopped on quit and in
     * onDestroy.
     */
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    private CurrentActivity.AppStateListener lifecycleListener;
    /**
     * The pending 5-second probe retry. It is set to null once a probe finds an FLV address, which
     * is how later matches are recognised and ignored.
     */
    private Runnable retryRunnable;
    /**
     * Counts probe retries. It returns to 0 when an address is found or when the retry limit is
     * passed.
     */
    private int retryCount;

    // 直播依赖的参数，每次轮询时实时赋值
    private String liveUrl;
    private int liveKind;
    private String userId;
    /**
     * Holds the callback value from the live-info response, which is passed as the callback
     * argument when entering the room.
     */
    private String streamToken;
    private String liveRoomId;
    private String liveExtra;
    /**
     * Holds the manager's reaction to entry, failure, quit and refresh. Entry success stops
     * polling and starts the heartbeat; quit restarts polling.
     */
    private OnEnterLiveRoomListener enterRoomListener;

    // 之前刷新的地址，防止重复刷新
    private String lastProbedUrl;
    private boolean canReenter; // 如果去了登录页等地方，直接回来(false):重新弹窗  还是点透明图标自动进入(true)
    /**
     * The last live-info response, overwritten on every successful poll.
     */
    private LiveInfoResponse liveInfo;
    /**
     * True when the icon was shown after the pre-notice was dismissed. While it is true, a no-live
     * poll leaves the icon and notice alone.
     */
    private boolean iconFromPreNotice;

    /**
     * The icon is on screen when this is non-null and showing. showLiveIcon builds a new window
     * whenever this one is null or not showing.
     */
    private LiveIconPopupWindow liveIconWindow;
    // 图标显示位置比例
    private double iconPosition = 0.3;

    private LiveRoomManager() {
    }

    /**
     * Double-checked locking. The volatile field makes other threads see a fully constructed
     * instance.
     */
    public static LiveRoomManager getInstance() {
        if (instance == null) {
            synchronized (LiveRoomManager.class) {
                if (instance == null) {
                    instance = new LiveRoomManager();
                }
            }
        }
        return instance;
    }

    public void init(Application app) {
        enabled = ConfigUtils.isLiveEnabled(app);

        // Created whether or not live is enabled. Probe retries, probe results and the delayed
        // poll restart are all posted to it.
        mainHandler = new Handler(Looper.getMainLooper());

        if (enabled) {
            // Every IM callback here is empty, so connection, group and message events reach this
            // listener but are ignored.
            AudienceManager.getInstance().initOnApplication(app, liveId, new IMSdkListener() {
                @Override
                public void onConnecting() {

                }

                @Override
                public void onConnectSuccess() {

                }

                @Override
                public void onConnectFailed(int code, String error) {

                }

                @Override
                public void onKickedOffline() {

                }

                @Override
                public void onLoginFailed(int code, String error) {

                }

                @Override
                public void onLoginSuccess(String s) {

                }

                @Override
                public void onJoinGroupFailed(int s, String s1) {

                }

                @Override
                public void onMemberEnter(String s, List<V2TIMGroupMemberInfo> list) {

                }

                @Override
                public void onMemberKicked(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, List<V2TIMGroupMemberInfo> list) {

                }

                @Override
                public void onMemberLeave(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo) {

                }

                @Override
                public void onSendMessageFailed(String errorString) {

                }

                @Override
                public void onGroupDismissed() {

                }

                @Override
                public void onGroupRecycled() {

                }

                @Override
                public void onRecvGroupFileMessage(String fileID, V2TIMGroupMemberInfo sender) {

                }

                @Override
                public void onFileDownloaded(String filePath) {

                }

                @Override
                public void onRecvC2CFileMessage(String userID, V2TIMUserInfo v2TIMUserInfo, String filePath) {

                }

                @Override
                public void onRecvC2CCustomMessage(String userID, V2TIMUserInfo v2TIMUserInfo, byte[] bytes) {

                }

                @Override
                public void onRecvGroupTextMessage(String unreadCustom, String target, V2TIMGroupMemberInfo sender, String text) {

                }

                @Override
                public void onRecvGroupCustomMessage(String unreadCustom, String target, V2TIMGroupMemberInfo sender, byte[] custom) {

                }
            });
        }
    }

    /**
     * The ratio handed to LiveIconPopupWindow.showAtLocation, default 0.3. Only windows built
     * after this call use the new value.
     */
    public void setIconPosition(double pos) {
        this.iconPosition = pos;
    }

    /**
     * 首次开始直播
     */
    public void startLive(Activity act) {
        // Returns unless both the config flag and the user's live switch in preferences are on.
        if (!enabled || !PrefsUtils.isLiveSwitchOn(act)) return;

        // The notice request and the first poll, which is scheduled with zero delay, run
        // independently, so either may finish first.
        checkLiveNotice(act);

        startPolling(act.getApplication());

        // 设置生命周期监听，切换到后台暂停视频播放，切换到前台恢复视频播放
        lifecycleListener = new CurrentActivity.AppStateListener() {
            @Override
            public void onForeground() {
                AudienceManager.getInstance().resumePlay();
            }

            @Override
            public void onBackground() {
                AudienceManager.getInstance().pausePlay();
            }
        };
        // Kept in a field so onDestroy can remove it again.
        CurrentActivity.addListener(lifecycleListener);
    }

    // 检查直播间预约公告
    private void checkLiveNotice(Activity act) {
        RequestManager.getInstance().requestLiveNotice(act, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The cast assumes requestLiveNotice delivers a LiveNoticeResponse; a failed
                // request is ignored.
                LiveNoticeResponse liveNoticeInfo = (LiveNoticeResponse) response;
                if (liveNoticeInfo.getState() == STATE_ON) { // 有直播公告
                    showLivePreNotice(act, liveNoticeInfo.getTitle(), liveNoticeInfo.getSubTitle(), liveNoticeInfo.getStartPlayTime());
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    private void startPolling(Application app) {
        // Stored even when disabled, because fetchLiveInfo and the heartbeat use it for their
        // requests.
        appContext = app;
        if (!enabled) return;

        // Cancels any running poll, so a restart after quitting the room never leaves two timers
        // polling.
        if (enterCheckTimer != null) {
            enterCheckTimer.cancel();
            enterCheckTimer = null;
        }

        // The listener is created once and reused across restarts. The wrapper in enterLiveRoom
        // forwards to it.
        if (enterRoomListener == null) {
            enterRoomListener = new OnEnterLiveRoomListener() {
                @Override
                public void onEnterSuccess() {
                    // 证明当前直播正常
                    if (enterCheckTimer != null) {
                        // Stops polling once inside the room; polling resumes only through
                        // onQuitSuccess.
                        enterCheckTimer.cancel();
                    }
                    // Cleared so that after a later quit and restart, the next live poll enters
                    // directly instead of going through the icon.
                    canReenter = false;
                    startHeartbeat();
                }

                @Override
                public void onEnterFail(int i, String s) {
                    ToastUtil.show("进入直播间失败： code =" + i + ", error = " + s);
                }

                @Override
                public void onQuitSuccess(boolean hasNextChat) {
                    // While the page container activity is showing, the quit is ignored: the
                    // heartbeat keeps running and polling is not restarted.
                    if (PageContainerActivity.isShowing) return;

                    stopHeartbeat();

                    // With another show pending, polling restarts after 60000 ms (60 * 1000);
                    // otherwise it restarts at once. Setting canReenter true makes the next live
                    // poll show the icon instead of entering automatically.
                    long delay = 0;
                    if (hasNextChat) {
                        ToastUtil.show("直播结束咯，谢谢您的观看~");

                        // 有下一场,暂时隐藏小图标 ，然后在预发通知弹出时重新显示
                        getInstance().hideLiveIcon(true);
                        delay = 60 * 1000;
                    } else {
                        canReenter = true;
                        ToastUtil.show("您已成功退出直播间，可以点击左上角直播图标再次进入哦~");
                    }

                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPolling(appContext);
                        }
                    }, delay);
                }

                // A refresh request fetches live info with isRefresh true, which ends in
                // refreshPlay on the current player rather than a new entry.
                @Override
                public void onRefreshPlay() {
                    // 需要刷新播放
                    fetchLiveInfo(true);
                }
            };
        }

        // A daemon timer, so it does not keep the process alive. It fires at once and then every
        // 60000 ms (1 * 60 * 1000), and fetchLiveInfo runs on the timer thread.
        enterCheckTimer = new Timer(true);
        // 循环执行 检查直播地址变化 任务，已添加到 timer 中
        enterCheckTask = new TimerTask() {
            @Override
            public void run() {
                fetchLiveInfo(false);
            }
        };
        enterCheckTimer.schedule(enterCheckTask, 0, 1 * 60 * 1000);
    }

    /*
     * 轮询直播信息，一般只是轮询拼接的直播地址和token等信息，和直播状态(1：直播中)
     * 判断地址是否变化，变化才刷新地址
     */
    private void fetchLiveInfo(final boolean isRefresh) {
        RequestManager.getInstance().requestLiveInfo(appContext, String.valueOf(liveId), new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                liveInfo = (LiveInfoResponse) response;
                if (liveInfo.getState() == STATE_ON) { // 当前直播中
                    String probeUrl = liveInfo.getLiveUrl();
                    int liveKind = liveInfo.getLiveKind();
                    String publicId = liveInfo.getUserId();
                    String callback = liveInfo.getCallback();
                    String liveRoomId = liveInfo.getLiveRoomId();
                    String extra = liveInfo.getExtra();
                    boolean needProbe = liveInfo.isProbeRequired();
                    String ua = liveInfo.getUserAgent();

                    // Fields are updated before probing. setLiveInfo keeps the old liveUrl unless
                    // the new value is already an FLV address, so a probe page URL never replaces
                    // a playable one.
                    setLiveInfo(probeUrl, liveKind, publicId, callback, liveRoomId, extra);

                    // When the response marks probing as required, its URL is a page that must be
                    // loaded to discover the FLV address; otherwise the URL is used as given.
                    if (needProbe) {
                        probeLiveUrl(probeUrl, ua, isRefresh);
                    } else {
                        enterLiveRoomIfReady(isRefresh);
                    }
                } else { // 当前无直播，隐藏小图标
                    // This runs on every no-live poll while iconFromPreNotice is false, because
                    // hideLiveIcon never changes that flag.
                    if (!iconFromPreNotice) {
                        hideLiveIcon(true);
                        dismissLiveNotice();
                        // Cleared so that when a stream starts again, the room is entered
                        // directly.
                        canReenter = false;
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * 需要webview获取flv真实地址，5秒内未拿到则重试，超过8次后不再重试。
     *
     * @param probeUrl  需要获取真实直播地址的地址
     * @param userAgent 不同的游戏需要 ua伪装
     * @param isRefresh 是否刷新播放
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void probeLiveUrl(final String probeUrl, final String userAgent, final boolean isRefresh) {
        LogUtil.info("开始获取：重试次数 = " + retryCount);
        // Skips the probe when not refreshing, the probe URL is empty or equal to the last one
        // probed, and an FLV address is already cached. For example, a second poll with the same
        // page URL goes straight to entry. A refresh always probes again.
        if (!isRefresh && (TextUtils.isEmpty(probeUrl) || probeUrl.equals(lastProbedUrl)) && isFlvUrl(liveUrl)) {
            enterLiveRoomIfReady(isRefresh);
            return;
        }

        // Recorded before loading, so the next poll with the same URL passes the check above.
        lastProbedUrl = probeUrl;

        try {
            // Only one retry is ever pending; a new probe replaces the previous probe's retry.
            if (retryRunnable != null) {
                mainHandler.removeCallbacks(retryRunnable);
            }
            // 5秒后如果还未拿到地址，则重试
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    retryCount++;
                    probeLiveUrl(probeUrl, userAgent, isRefresh);
                }
            };

            // retryCount starts at 0, so retries are posted while it is 0 through 8, giving at
            // most nine retries after the first attempt. Once it reaches 9, no retry is posted and
            // the count resets for the next probe cycle.
            if (retryCount <= 8) {
                mainHandler.postDelayed(retryRunnable, 1000 * 5);
            } else {
                retryCount = 0;
            }

            // With no current activity nothing is loaded this time, but a retry posted above still
            // fires.
            final Activity act = LiveLifecycleCallback.getCurActivity();
            if (act != null) {
                // The WebView is built on the application context so it does not hold the
                // activity. The previous probe's WebView is destroyed first.
                if (urlProbeWebView != null) {
                    urlProbeWebView.destroy();
                }
                final WebView webView = new WebView(act.getApplication());
                urlProbeWebView = webView;
                WebSettings webSettings = webView.getSettings();

                // JavaScript, DOM storage and automatic window opening let the probe page's
                // scripts run and issue the request that reveals the stream address.
                webSettings.setJavaScriptEnabled(true); // 设置 javascript 可用
                webSettings.setAppCacheMaxSize(Long.MAX_VALUE); // 设置缓存的最大尺寸
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存模式
                webSettings.setAppCacheEnabled(true); // 设置是否可用缓存
                webSettings.setDomStorageEnabled(true); // 设置 DOM 存储 API 是否可用
                webSettings.setAllowContentAccess(true); // 允许通过内容 URL 访问 ContentProvider 的内容
                webSettings.setDatabaseEnabled(true);
                webSettings.setAllowFileAccess(true); // 可以加载 file 协议的文件
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // JS是否可以自动打开新窗口
                webSettings.setLoadsImagesAutomatically(true); // 自动加载图片

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        // This callback runs on a WebView background thread, not the main thread.
                        // The retry state, clearing the page and room entry are therefore posted
                        // to mainHandler.
                        final String url = request.getUrl().toString();
                        // 这里会拦截所有的地址，其中如果地址含有 flv 就会找到最后的地址
                        LogUtil.info("中间链接：" + request.getUrl().toString());
                        if (isFlvUrl(url)) {
                            LogUtil.e("-------------------->最后链接： " + request.getUrl().toString());
                            // The first match of the current probe cancels the pending retry and
                            // resets the count before entry. Later matches, and those of an older
                            // probe, are dropped, so the room is entered once.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != urlProbeWebView || retryRunnable == null) return;
                                    liveUrl = url;
                                    mainHandler.removeCallbacks(retryRunnable);
                                    retryRunnable = null;
                                    retryCount = 0;
                                    // Loading a blank page stops the probe page from issuing
                                    // further requests once the address is known.
                                    blankWebView(view);
                                    enterLiveRoomIfReady(isRefresh);
                                }
                            });
                        }
                        // Returning the default result lets every request load normally; the
                        // interception only observes URLs.
                        return super.shouldInterceptRequest(view, request);
                    }
                });
                // 有些游戏需要在webview加载的时候进行ua伪装
                if (!TextUtils.isEmpty(userAgent)) {
                    // A non-empty user agent from the live-info response replaces the WebView
                    // default before the page loads.
                    webView.getSettings().setUserAgentString(userAgent);
                }
                webView.loadUrl(probeUrl);
            }

        } catch (Throwable t) {
            LogUtil.e("获取真实直播地址异常");
            t.printStackTrace();
        }
    }

    /**
     * 当前准备好了之后，才能进入直播间
     */
    private void enterLiveRoomIfReady(boolean isRefresh) {
        // A refresh swaps the stream URL on the existing player. With canReenter set, the icon is
        // shown and the pre-notice closed, so the viewer enters by tapping. Otherwise the room is
        // entered at once in the current activity.
        if (isRefresh) {
            AudienceManager.getInstance().refreshPlay(liveUrl, true);
        } else if (canReenter) {
            showLiveIcon(false);
            dismissLivePreNotice();
        } else {
            Activity act = CurrentActivity.getActivity();
            enterLiveRoom(act);
        }
    }

    /*
     * 加载空白页，释放 WebView 占用的内存
     */
    private void blankWebView(WebView webView) {
        webView.loadUrl("about:blank");
    }

    /**
     * Kept so the next probe and onDestroy can destroy it, and so callbacks from an older probe's
     * WebView can be told apart.
     */
    private WebView urlProbeWebView;

    private void startHeartbeat() {
        if (!enabled) return;

        // Cancels any previous heartbeat first, so re-entering never runs two.
        stopHeartbeat();

        heartbeatTimer = new Timer(true);
        // 循环执行 心跳任务，加到 timer 中
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                // Sends the room id from the last poll, with no callback.
                RequestManager.getInstance().sendLiveHeartbeat(appContext, liveRoomId, null);
            }
        };
        // The period is the preference value in minutes, e.g. 2 gives 2 * 1000 * 60 = 120000 ms,
        // and the first beat is sent immediately. Timer.schedule rejects a period of 0 or less
        // with IllegalArgumentException.
        heartbeatTimer.schedule(heartbeatTask, 0, PrefsUtils.getHeartbeatInterval(appContext) * 1000 * 60);
    }

    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    private void showLivePreNotice(Activity act, String title, String subTitle, String startPlayTime) {
        if (!enabled) return;
        // The icon is hidden but kept while the notice shows. Dismissing the notice shows it again
        // with iconFromPreNotice true.
        hideLiveIcon(false);
        AudienceManager.getInstance().showLivePreNotice(act, title, subTitle, startPlayTime, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Shown with fromPreNotice true, so no-live polls keep it visible until a stream
                // appears.
                showLiveIcon(true);
            }
        });
    }

    private void enterLiveRoom(Activity act) {
        if (!enabled) return;
        // Closes the pre-notice and hides the icon, keeping the window, before entry. Entry uses
        // the room fields stored by the last poll.
        dismissLivePreNotice();
        hideLiveIcon(false);
        enterLiveRoom(act, liveUrl, liveKind, userId, streamToken, liveRoomId, liveExtra);
    }

    private void dismissLiveNotice() {
        if (!enabled) return;
        AudienceManager.getInstance().dismissLiveNotice();
    }

    private void dismissLivePreNotice() {
        if (!enabled) return;
        AudienceManager.getInstance().dismissLivePreNotice();
    }

    // 进入直播间
    private void enterLiveRoom(Activity act, String url, int liveKind, String publicId, String callback, String liveRoomId, String extra) {
        if (!enabled) return;
        RoleInfo roleInfo = RoleUtils.getRoleInfo();
        if (null != roleInfo) {
            roleInfo.getServerName();
        }

        if (null != roleInfo) {
            roleInfo.getRoleName();
        }

        // Each entry passes a fresh wrapper that checks enterRoomListener for null on every
        // callback before forwarding.
        AudienceManager.getInstance().enterLiveRoom(act, url, liveKind, publicId, callback, liveRoomId, extra, new OnEnterLiveRoomListener() {
            @Override
            public void onEnterSuccess() {
                if (enterRoomListener != null) {
                    enterRoomListener.onEnterSuccess();
                }
            }

            @Override
            public void onEnterFail(int i, String s) {
                if (enterRoomListener != null) {
                    enterRoomListener.onEnterFail(i, s);
                }
            }

            @Override
            public void onQuitSuccess(boolean hasNextChat) {
                if (enterRoomListener != null) {
                    enterRoomListener.onQuitSuccess(hasNextChat);
                }
            }

            @Override
            public void onRefreshPlay() {
                if (enterRoomListener != null) {
                    enterRoomListener.onRefreshPlay();
                }
            }
        });

    }

    private void showLiveIcon(boolean fromPreNotice) {
        // Recorded before the enabled check, so the flag changes even when live is disabled.
        iconFromPreNotice = fromPreNotice;

        if (!enabled) return;
        // Returns while the icon is already visible, so repeated polls do not stack windows.
        if (liveIconWindow != null && liveIconWindow.isShowing()) return;

        Activity act = CurrentActivity.getActivity();
        if (act != null) {
            LogUtil.info("显示正在直播图标");
            liveIconWindow = new LiveIconPopupWindow(act, new LiveIconPopupWindow.OnClickListener() {
                @Override
                public void onClick() {
                    // 如果 liveUrl 是空的，重新请求直播公告
                    if (!TextUtils.isEmpty(liveUrl)) {
                        Activity act = CurrentActivity.getActivity();
                        // Tapping enters with the cached room fields and then hides the icon,
                        // keeping its window.
                        enterLiveRoom(act, liveUrl, liveKind, userId, streamToken, liveRoomId, liveExtra);

                        hideLiveIcon(false);
                    } else {
                        Activity act = CurrentActivity.getActivity();
                        if (act != null) {
                            checkLiveNotice(act);
                        }
                    }
                }
            });

            // Anchored to the activity's decor view at the iconPosition ratio.
            liveIconWindow.showAtLocation(act.getWindow().getDecorView(), iconPosition);
        } else {
            LogUtil.warn("显示正在直播图标失败: act == null");
        }
    }

    /**
     * 设置直播的相关信息
     */
    private void setLiveInfo(String liveUrl, int liveKind, String userId, String callback, String liveRoomId, String extra) {
        // 只缓存 flv 地址
        if (isFlvUrl(liveUrl)) {
            // A null or non-FLV value, such as a probe page URL, leaves liveUrl unchanged.
            this.liveUrl = liveUrl;
        }

        // Unlike liveUrl, these fields are overwritten on every call, including with null or 0.
        this.liveKind = liveKind;
        this.userId = userId;
        this.streamToken = callback;
        this.liveRoomId = liveRoomId;
        this.liveExtra = extra;
    }

    private boolean isFlvUrl(String url) {
        // For example, ".../a.flv" and ".../a.flv?t=1" match, while ".../a.flv.html" and
        // ".../a.m3u8" do not.
        return !TextUtils.isEmpty(url) && (url.endsWith(".flv") || url.contains(".flv?"));
    }

    private void hideLiveIcon(boolean release) {
        if (!enabled) return;
        if (liveIconWindow != null && liveIconWindow.isShowing()) {
            liveIconWindow.dismiss();
            // Only a window that is showing is dismissed and, with release, dropped. A window that
            // is already hidden keeps its reference.
            if (release) {
                liveIconWindow = null;
            }
        }
    }

    private void destroyLiveRes() {
        if (!enabled) return;
        // Calls the implementation class directly, passing false.
        AudienceManagerImpl.getInstance().destroyAndReleaseRes(false);
    }

    /**
     * This cancels the heartbeat and polling timers, the pending restart and probe callbacks, and
     * the probe WebView, and removes the lifecycle listener. lastProbedUrl is cleared so the same
     * url is no longer treated as already probed.
     */
    public void onDestroy() {
        dismissLiveNotice();
        hideLiveIcon(true);
        destroyLiveRes();
        stopHeartbeat();
        lastProbedUrl = null;
        setLiveInfo(null, 0, null, null, null, null);
        if (lifecycleListener != null) {
            CurrentActivity.removeListener(lifecycleListener);
            lifecycleListener = null;
        }
        if (enterCheckTimer != null) {
            enterCheckTimer.cancel();
            enterCheckTimer = null;
        }
        if (mainHandler != null) {
            // Removing every callback and message cancels the pending probe retry, queued probe
            // results and the delayed poll restart; the handler itself is kept.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (urlProbeWebView != null) {
            urlProbeWebView.destroy();
            urlProbeWebView = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRoleInfo(String server, String userId, String zoneId, String role) {
        if (!enabled) return;
        // Passes server, user, zone and role to the audience SDK; the call is ignored when live is
        // disabled.
        AudienceManager.getInstance().setRoleInfo(server, userId, zoneId, role);
    }
}
