// Stand-in for the live-room SDK (a separate package, not served by any registry): records each
// call, keeps the room it entered and calls the listeners as the room would; plays nothing and
// contacts nothing. Test side: setEnterResult, and userQuits / streamBreaks for what happens in
// the room; dismissLivePreNotice() is also the user closing the pre-notice.
package com.dorvolin.live.impl;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.dorvolin.live.entrance.AudienceManager;
import com.dorvolin.live.entrance.OnEnterLiveRoomListener;
import com.dorvolin.live.lifecycle.LiveLifecycleCallback;
import com.dorvolin.live.module.im.IMSdkListener;

import java.util.ArrayList;
import java.util.List;

public class AudienceManagerImpl extends AudienceManager {

    private static AudienceManagerImpl instance;
    private static int enterCode = 0;
    private static String enterError;

    /** Every call, in order, e.g. "enterLiveRoom url=.. roomId=.." or "pausePlay". */
    public static final List<String> events = new ArrayList<>();
    public int liveId;
    public IMSdkListener imListener;
    public boolean inRoom;
    public boolean playing;
    public String playUrl;
    public boolean preNoticeShowing;
    private PopupWindow.OnDismissListener preNoticeListener;
    private OnEnterLiveRoomListener roomListener;

    public static synchronized AudienceManagerImpl getInstance() {
        if (instance == null) {
            instance = new AudienceManagerImpl();
        }
        return instance;
    }

    /** Test side: 0 lets the next enterLiveRoom in; any other code fails it with this error. */
    public static void setEnterResult(int code, String error) {
        enterCode = code;
        enterError = error;
    }

    /** Test side: the user leaves the room; hasNextChat when another live is announced. */
    public static void userQuits(boolean hasNextChat) {
        AudienceManagerImpl manager = getInstance();
        manager.inRoom = false;
        manager.playing = false;
        events.add("quit hasNextChat=" + hasNextChat);
        manager.roomListener.onQuitSuccess(hasNextChat);
    }

    /** Test side: the stream stops and the player asks for a fresh address. */
    public static void streamBreaks() {
        events.add("streamBreaks");
        getInstance().roomListener.onRefreshPlay();
    }

    @Override
    public void initOnApplication(Application application, int liveId, IMSdkListener listener) {
        events.add("initOnApplication liveId=" + liveId);
        this.liveId = liveId;
        imListener = listener;
        application.registerActivityLifecycleCallbacks(new LiveLifecycleCallback());
    }

    @Override
    public void resumePlay() {
        events.add("resumePlay");
        playing = inRoom;
    }

    @Override
    public void pausePlay() {
        events.add("pausePlay");
        playing = false;
    }

    @Override
    public void showLivePreNotice(Activity activity, String title, String subTitle, String startPlayTime, PopupWindow.OnDismissListener listener) {
        events.add("showLivePreNotice title=" + title + " subTitle=" + subTitle + " startPlayTime=" + startPlayTime);
        preNoticeShowing = true;
        preNoticeListener = listener;
    }

    @Override
    public void dismissLivePreNotice() {
        events.add("dismissLivePreNotice");
        if (preNoticeShowing) {
            preNoticeShowing = false;
            if (preNoticeListener != null) {
                preNoticeListener.onDismiss();
            }
        }
    }

    @Override
    public void dismissLiveNotice() {
        events.add("dismissLiveNotice");
    }

    @Override
    public void enterLiveRoom(Activity activity, String url, int liveKind, String publicId, String callback, String liveRoomId, String extra, OnEnterLiveRoomListener listener) {
        events.add("enterLiveRoom url=" + url + " kind=" + liveKind + " publicId=" + publicId + " callback=" + callback
                + " roomId=" + liveRoomId + " extra=" + extra);
        roomListener = listener;
        if (TextUtils.isEmpty(url)) {
            listener.onEnterFail(-1, "live url is empty");
        } else if (enterCode != 0) {
            listener.onEnterFail(enterCode, enterError);
        } else {
            inRoom = true;
            playing = true;
            playUrl = url;
            listener.onEnterSuccess();
        }
    }

    @Override
    public void refreshPlay(String url, boolean resetPlayer) {
        events.add("refreshPlay url=" + url + " reset=" + resetPlayer);
        playUrl = url;
    }

    @Override
    public void setRoleInfo(String server, String userId, String zoneId, String role) {
        events.add("setRoleInfo server=" + server + " userId=" + userId + " zoneId=" + zoneId + " role=" + role);
    }

    public void destroyAndReleaseRes(boolean option) {
        events.add("destroyAndReleaseRes option=" + option);
        inRoom = false;
        playing = false;
        roomListener = null;
    }
}
