/*
 * Warns the user with a toast when an activity stays paused for two seconds, which it treats as
 * the app having gone to the background. Each onPause puts a delayed task on one shared Timer and
 * pushes it onto a list. onResume disables and pops the newest task, so a quick pause and resume
 * while switching activities cancels the warning.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ForegroundWatcher {
    private static ForegroundWatcher instance = null;

    private Timer timer = null;

    private List<BackgroundCheckTask> tasks = null;

    private ForegroundWatcher() {
        this.tasks = new ArrayList<BackgroundCheckTask>();
        this.timer = new Timer();
    }

    public static ForegroundWatcher getInstance() {
        if (ForegroundWatcher.instance == null) {
            ForegroundWatcher.instance = new ForegroundWatcher();
        }
        return ForegroundWatcher.instance;
    }

    public void onPause(Activity activity) {
        BackgroundCheckTask task = new BackgroundCheckTask(activity);
        this.tasks.add(task);
        this.timer.schedule(task, 2000l);
    }

    public void onResume() {
        if (this.tasks.size() > 0) {
            // Only the most recently added task is disabled, which pairs each resume with the
            // latest pause.
            this.tasks.get(this.tasks.size() - 1).setWarningEnabled(false);
            this.tasks.remove(this.tasks.size() - 1);
        }
    }

    class BackgroundCheckTask extends TimerTask {

        private boolean warningEnabled = true;
        private Activity activity = null;

        public BackgroundCheckTask(Activity activity) {
            super();
            this.activity = activity;
        }

        public void setWarningEnabled(boolean enabled) {
            this.warningEnabled = enabled;
        }

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the flag check, the toast and
            // the list removal are posted to the activity's UI thread.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BackgroundCheckTask.this.warningEnabled) {
                        ToastUtil.show(BackgroundCheckTask.this.activity,
                                "程序切换至后台运行，请注意观察运行环境是否安全！");
                        ForegroundWatcher.this.tasks.remove(BackgroundCheckTask.this);
                    }
                }
            });
        }

    }

}
