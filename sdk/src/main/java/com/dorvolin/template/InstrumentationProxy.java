/*
 * Wraps another Instrumentation and adds launch-Activity forwarding around it. Each lifecycle call
 * runs the wrapped instance first, so the Activity's own method has finished before the SDK sees
 * the event. It then updates ActivityLifecycleTracker.currentActivity on create and resume, and
 * for the launch Activity only it calls the matching onLaunchXxx on SSWLSdkApi. Calls with no SDK
 * counterpart, such as post-create, state saving, user leaving and picture-in-picture, pass
 * through unchanged.
 */
package com.dorvolin.template;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.lang.ref.WeakReference;

/**
 * 替换 ActivityThread 的 Instrumentation：每个 callActivityOnXxx 先交给原来的 Instrumentation，
 * 再把启动Activity的生命周期转给 onLaunchXxx，并记录当前Activity
 */
public class InstrumentationProxy extends Instrumentation {

    /**
     * Every overridden call delegates to this instance, so it must be non-null from construction
     * on.
     */
    private Instrumentation mBase;

    public InstrumentationProxy(Instrumentation base) {
        this.mBase = base;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnCreate(activity, icicle);
        // Both create overloads funnel into onCreated after the wrapped call, so the recording and
        // forwarding live in one place.
        onCreated(activity);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        mBase.callActivityOnCreate(activity, icicle, persistentState);
        onCreated(activity);
    }

    /**
     * Performs the same steps as ActivityLifecycleTracker.onActivityCreated, so the SDK sees an
     * identical create event whichever of the two paths is active.
     */
    private void onCreated(Activity activity) {
        ActivityLifecycleTracker.currentActivity = new WeakReference<>(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchCreate(activity);
        }
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        mBase.callActivityOnPostCreate(activity, icicle, persistentState);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        mBase.callActivityOnStart(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchStart(activity);
        }
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        // Restart is forwarded only on this path. ActivityLifecycleTracker has no restart
        // callback, so onLaunchRestart is reached only when this proxy is installed.
        mBase.callActivityOnRestart(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchRestart(activity);
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        // Resume, as well as create, sets currentActivity. After the user returns from another
        // Activity it therefore points at the one in front again.
        mBase.callActivityOnResume(activity);
        ActivityLifecycleTracker.currentActivity = new WeakReference<>(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchResume(activity);
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        mBase.callActivityOnPause(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchPause(activity);
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        mBase.callActivityOnStop(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchStop(activity);
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        mBase.callActivityOnDestroy(activity);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchDestroy(activity);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        // onLaunchNewIntent is likewise reachable only through this proxy, since the lifecycle
        // callbacks have no new-intent event.
        mBase.callActivityOnNewIntent(activity, intent);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchNewIntent(activity, intent);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent, ComponentCaller caller) {
        // The overload with a ComponentCaller forwards in the same way and drops the caller, so
        // the SDK receives one event whichever overload the system uses.
        mBase.callActivityOnNewIntent(activity, intent, caller);
        if (ActivityLifecycleTracker.isLaunchActivity(activity)) {
            SSWLSdkApi.getInstance().onLaunchNewIntent(activity, intent);
        }
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        mBase.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        mBase.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        mBase.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
        mBase.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        mBase.callActivityOnUserLeaving(activity);
    }

    @Override
    public void callActivityOnPictureInPictureRequested(Activity activity) {
        mBase.callActivityOnPictureInPictureRequested(activity);
    }

    /**
     * 本代理没有 init 过，结束交给原来的 Instrumentation（测试宿主在收尾时调用）
     */
    @Override
    public void finish(int resultCode, Bundle results) {
        mBase.finish(resultCode, results);
    }
}
