// Stand-in for the live-room SDK's activity tracker (a separate package, not served by any
// registry): registered by AudienceManagerImpl.initOnApplication, it keeps the resumed activity.
package com.dorvolin.live.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class LiveLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static WeakReference<Activity> curActivity = new WeakReference<>(null);

    public static Activity getCurActivity() {
        return curActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        curActivity = new WeakReference<>(activity);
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
        if (curActivity.get() == activity) {
            curActivity = new WeakReference<>(null);
        }
    }
}
