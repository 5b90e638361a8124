// Stand-in for the live-room SDK's entrance (a separate package, not served by any registry): the
// audience side of a live room; AudienceManagerImpl does the work.
package com.dorvolin.live.entrance;

import android.app.Activity;
import android.app.Application;
import android.widget.PopupWindow;

import com.dorvolin.live.impl.AudienceManagerImpl;
import com.dorvolin.live.module.im.IMSdkListener;

public abstract class AudienceManager {

    public static AudienceManager getInstance() {
        return AudienceManagerImpl.getInstance();
    }

    public abstract void initOnApplication(Application application, int liveId, IMSdkListener listener);

    public abstract void resumePlay();

    public abstract void pausePlay();

    public abstract void showLivePreNotice(Activity activity, String title, String subTitle, String startPlayTime, PopupWindow.OnDismissListener listener);

    public abstract void dismissLivePreNotice();

    public abstract void dismissLiveNotice();

    public abstract void enterLiveRoom(Activity activity, String url, int liveKind, String publicId, String callback, String liveRoomId, String extra, OnEnterLiveRoomListener listener);

    public abstract void refreshPlay(String url, boolean resetPlayer);

    public abstract void setRoleInfo(String server, String userId, String zoneId, String role);
}
