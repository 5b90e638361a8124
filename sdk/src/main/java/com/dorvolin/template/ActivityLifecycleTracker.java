/*
 * Lifecycle callbacks that record the most recently created or resumed Activity and forward each
 * lifecycle step of the launch Activity to the SDK singleton. launchComponent must be set before
 * the launch Activity is created; otherwise isLaunchActivity returns false and nothing is
 * forwarded. InstrumentationProxy uses the same currentActivity and isLaunchActivity, so both
 * paths keep one shared state.
 */
package com.dorvolin.template;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 不能替换 Instrumentation 时（如渠道15）用它记录当前Activity，并把启动Activity的生命周期转给 onLaunchXxx
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * 启动Activity（游戏调用 init 的那个）
     */
    public static ComponentName launchComponent;
    /**
     * A WeakReference so that a finished Activity can still be collected. get() may return null,
     * and it does so before any Activity has been created.
     */
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    static boolean isLaunchActivity(Activity activity) {
        // Compares component names, so every instance of the launch Activity class matches, not
        // only the first one.
        return launchComponent != null && launchComponent.equals(activity.getComponentName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
        if (isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchDestroy(activity);
        }
    }
}
