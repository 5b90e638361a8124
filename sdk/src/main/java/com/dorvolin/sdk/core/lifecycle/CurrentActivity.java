/*
 * Keeps static, app-wide state about Activities through one lifecycle callback registered on the
 * Application. It remembers the last created or resumed Activity by weak reference and clears it
 * when that Activity is destroyed. A counter of started-but-not-stopped Activities drives
 * foreground and background notifications to registered listeners. A main-thread Handler is also
 * shared from here.
 */
package com.dorvolin.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录应用当前的 Activity，以及应用切到前台 / 后台
 */
public class CurrentActivity {

    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }

    private static Application sApplication;
    /**
     * A weak reference, so a recorded Activity can still be collected; it starts empty, so
     * getActivity returns null until the first Activity is created.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list, so listeners can add or remove themselves while a notification loop is
     * running.
     */
    private static final List<AppStateListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Counts Activities between onStart and onStop; going from 0 to 1 means foreground, from 1 to
     * 0 means background.
     */
    private static int sStartedCount = 0;

    private static final Application.ActivityLifecycleCallbacks sCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Recorded on create as well as on resume, so a new Activity is current even before it
            // resumes.
            sActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old value: only the first start (0 → 1) notifies, and
            // later starts only count.
            if (sStartedCount++ == 0) {
                for (AppStateListener listener : sListeners) {
                    listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going below zero when a stop arrives without a
            // counted start, for example one that started before init; only 1 → 0 notifies.
            if (sStartedCount > 0 && --sStartedCount == 0) {
                for (AppStateListener listener : sListeners) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed Activity is the one recorded, so destroying an older
            // Activity keeps the current one.
            if (sActivity.get() == activity) {
                sActivity = new WeakReference<>(null);
            }
        }
    };

    /**
     * 在 Application 启动时调用一次；重复调用不会重复注册
     */
    public static void init(Application application) {
        if (sApplication != null) {
            // Removing the callback from the previous Application first means a later init never
            // leaves two registrations active.
            sApplication.unregisterActivityLifecycleCallbacks(sCallbacks);
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(sCallbacks);
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void addListener(AppStateListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(AppStateListener listener) {
        sListeners.remove(listener);
    }
}
