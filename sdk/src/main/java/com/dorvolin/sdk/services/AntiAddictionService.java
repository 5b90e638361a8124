/*
 * Tracks how many minutes a uid has played today and shows an anti-addiction dialog when the daily
 * limit or the 22:00 cutoff is near or reached. onHandleIntent loads the stored minutes and resets
 * them on a new calendar day. It then schedules dialog callbacks on a main-thread Handler and
 * sleeps on the worker thread in chunks of at most five minutes, adding each chunk to the stored
 * total. tempStartTime marks when the current chunk began, so saveTempPlayTime can add the partial
 * chunk on a save intent, a timer, or destruction. All values are whole minutes stored per uid
 * through PrefsUtils.
 */
package com.dorvolin.sdk.services;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.widget.dialog.AntiAddictionDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Description : 记录用在整个应用程序的运行时间
 */
@Deprecated
public class AntiAddictionService extends IntentService {

    public static final String ALREADY_PLAY_TIME_KEY = "already_play_time";

    public static final String LIMIT_TOTAL_PLAY_TIME_KEY = "limit_total_play_time";

    public static final String LEFT_PLAY_TIME_KEY = "left_play_time";

    public static final String SAVE_PLAY_TIME_KEY = "save_play_time";
    public static final String UID_KEY = "uid";

    private boolean isSaveRequested = false;
    private int alreadyPlayTime = 0;
    private int limitTotalPlayTime;

    /**
     * Epoch millis at which the current sleep chunk began. While it is 0, saveTempPlayTime writes
     * nothing.
     */
    private Long tempStartTime = 0L;
    private String uid;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Dialog> dialogRef;
    /**
     * Minutes until the next dialog: the smaller of the play time left and the minutes until
     * 22:00. onTimeUp shows this value minus the minutes elapsed since lastCheckTime.
     */
    private float remainingMinutes;
    /**
     * True when 22:00 comes before the limit runs out. It is passed to AntiAddictionDialog
     * together with the minutes.
     */
    private boolean reachesCurfew = false;
    private float usedMinutes = 0;
    private Long lastCheckTime;
    private Runnable mRunnable = new Runnable() {

        public void run() {
            onTimeUp();
        }
    };

    /**
     * Counts failed attempts in showDialog to find a live activity. It resets to 0 at the fifth.
     */
    int retryCount = 0;


    public AntiAddictionService() {
        super("PlayTimeService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService handles one intent at a time, and onHandleIntent loops until the limit is
        // reached, so a queued save request would wait behind it. Save requests are therefore
        // handled here and never queued.
        this.isSaveRequested = intent.getBooleanExtra(SAVE_PLAY_TIME_KEY, false);
        if (isSaveRequested) {
            saveTempPlayTime("");
        } else {
            super.onStart(intent, startId);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.info("playTime", "PlayTimeService onHandleIntent");

        // A missing limit gives 0. checkPlayTimeLimit then schedules nothing, and the loop below
        // returns at once because 0 >= 0.
        limitTotalPlayTime = intent.getIntExtra(LIMIT_TOTAL_PLAY_TIME_KEY, 0);

        uid = intent.getStringExtra(UID_KEY);

        checkPlayTimeLimit();

        while (true) {

            if (alreadyPlayTime >= limitTotalPlayTime) {
                return;
            }

            try {
                // Each pass sleeps min(left, 5) minutes. For example, with limit 12 and 0 played,
                // the passes sleep 5, 5, then 2, reach 12 and exit. At most 300000 ms, so the int
                // multiplication cannot overflow.
                int sleepMinutes = Math.min(limitTotalPlayTime - alreadyPlayTime, 5);

                tempStartTime = System.currentTimeMillis();
                LogUtil.info("playTime", "睡眠 = " + sleepMinutes);
                Thread.sleep(sleepMinutes * 60 * 1000);
                alreadyPlayTime += sleepMinutes;
                // Moves the chunk start to the end of the sleep. A flush right after the persist
                // below then adds about 0 minutes instead of counting the chunk twice.
                tempStartTime += sleepMinutes * 60 * 1000;
                LogUtil.info("playTime", "mAlreadyPlayTime = " + alreadyPlayTime);
                PrefsUtils.savePlayTime(getApplicationContext(), uid, alreadyPlayTime);
                PrefsUtils.saveLastCheckTime(this, uid, System.currentTimeMillis());

            } catch (Throwable t) {
            }
        }
    }

    /**
     * 检查游戏时长限制并安排防沉迷弹窗
     */
    private boolean checkPlayTimeLimit() {
        // The limit is stored for the uid before anything else, even when it is 0.
        PrefsUtils.saveLimitTotalPlayTime(this, uid, limitTotalPlayTime);
        if (limitTotalPlayTime > 0) {
            alreadyPlayTime = PrefsUtils.getPlayTime(this, uid);

            Long savedCheckTime = PrefsUtils.getLastCheckTime(this, uid);
            // Year, month and day of month are compared in the default time zone, and any
            // difference means a new day. For example, a save at 23:50 yesterday and now 00:10
            // differ in day, so the minutes reset to 0.
            if (savedCheckTime > 0) {
                Date lastDate = new Date(savedCheckTime);
                Date now = new Date();
                if (now.getYear() - lastDate.getYear() == 0) {
                    if (now.getMonth() - lastDate.getMonth() == 0) {
                        if (now.getDate() - lastDate.getDate() == 0) {
                            LogUtil.info("playTime", "未跨日，不做处理");
                        } else {
                            alreadyPlayTime = resetDailyPlayTime();
                        }
                    } else {
                        alreadyPlayTime = resetDailyPlayTime();
                    }
                } else {
                    alreadyPlayTime = resetDailyPlayTime();
                }
            }


            LogUtil.info("playTime",
                    "limitTotalPlayDuration = " + limitTotalPlayTime + " , localPlayDuration = " + alreadyPlayTime + " , leftTime = " + remainingMinutes);
            //如果已经超过容许时间，立即弹窗
            if (alreadyPlayTime >= limitTotalPlayTime) {
                showDialog(uid, false, 0);
                return true;
            } else {//放入定时任务

                // 构建当天晚上22点的时间
                Date now = new Date();
                // Today at 22:00 local time. After 22:00 curfewTime is negative and below any
                // positive leftTime, so the curfew branch applies and the dialog shows at once. At
                // 21:40 with 50 minutes left, 20 < 50 gives remainingMinutes 20 with the curfew
                // set.
                Date curfewDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 22, 0, 0);
                float curfewTime = (float) (curfewDate.getTime() - now.getTime()) / (60 * 1000);

                float leftTime = limitTotalPlayTime - alreadyPlayTime;
                if (curfewTime < leftTime) {
                    reachesCurfew = true;
                    remainingMinutes = curfewTime;
                } else {
                    reachesCurfew = false;
                    remainingMinutes = leftTime;
                }

                // Reference point from which onTimeUp measures the minutes that have elapsed.
                this.lastCheckTime = System.currentTimeMillis();
                //创建定时操作
                if (remainingMinutes <= 0) {
                    showDialog(uid, reachesCurfew, remainingMinutes);
                    return true;
                } else if (remainingMinutes <= 30) {
                    showDialog(uid, reachesCurfew, remainingMinutes);
                    mHandler.postDelayed(mRunnable, (long) (remainingMinutes * 60 * 1000));
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            AntiAddictionService.this.onTimeUp();
                            mHandler.postDelayed(mRunnable, 1800000);
                        }

                    }, (long) ((remainingMinutes - 30) * 60 * 1000));
                }
            }
        }

        return true;
    }

    /**
     * Clears the stored minutes and refreshes the check time. It returns 0 so callers can assign
     * the result directly.
     */
    private int resetDailyPlayTime() {
        PrefsUtils.savePlayTime(this, uid, 0);
        PrefsUtils.saveLastCheckTime(this, uid, System.currentTimeMillis());
        return 0;
    }

    /**
     * Flushes the partial chunk and rounds the elapsed minutes since lastCheckTime. A second later
     * it shows remainingMinutes minus that value. For example, with 100 remaining, the first
     * firing at 70 minutes shows 30 and the second at 100 shows 0.
     */
    private void onTimeUp() {
        saveTempPlayTime("");
        usedMinutes = Math.round((System.currentTimeMillis() - lastCheckTime) / 60000d);//计算实际经过的分钟数
        mHandler.postDelayed(new Runnable() {
            public void run() {
                showDialog(uid, reachesCurfew, remainingMinutes - usedMinutes);
            }
        }, 1000);
    }

    /**
     * With no usable activity it sleeps 300 ms on the calling thread and retries recursively.
     * After five sleeps, about 1.5 s, it gives up and resets the counter.
     */
    private void showDialog(final String uid, final boolean reachesCurfew, final float remainingMinutes) {
        LogUtil.info("playTime", "showAntiAddictionDialog...");
        final Activity activity = CurrentActivity.getActivity();
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("playTime", "curActivity == null || curActivity.isFinishing()");
            try {
                Thread.currentThread().sleep(300);
                if (++retryCount == 5) {//超过这么多次了，还是没有activity，直接返回
                    retryCount = 0;
                    return;
                }
                showDialog(uid, reachesCurfew, remainingMinutes);
                return;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return;
        }
        showDialogOnUiThread(activity, uid, reachesCurfew, remainingMinutes);
    }

    private void showDialogOnUiThread(final Activity activity, final String uid, final boolean reachesCurfew, final float remainingMinutes) {
        // Dialogs must be built on the main thread. Calls from the worker thread, such as
        // checkPlayTimeLimit inside onHandleIntent, are posted to the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    createDialog(activity, uid, reachesCurfew, remainingMinutes);
                }
            });
        } else {
            createDialog(activity, uid, reachesCurfew, remainingMinutes);
        }
    }

    private void createDialog(Activity activity, String uid, boolean reachesCurfew, float remainingMinutes) {
        LogUtil.info("playTime", "创建dialog...");
        // Only one dialog is kept showing, so a visible one is dismissed before the new one is
        // created. It is held by a weak reference so the service does not keep it alive.
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }
        AntiAddictionDialog dialog = new AntiAddictionDialog(activity, uid, reachesCurfew, remainingMinutes);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.clear();
                    dialogRef = null;
                }
            }
        });
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Adds the minutes since tempStartTime, rounded to nearest (2.6 min gives 3), to
     * alreadyPlayTime and persists the sum. alreadyPlayTime itself is left unchanged, so repeated
     * calls within one chunk each write the total measured from the chunk start rather than adding
     * up.
     */
    private void saveTempPlayTime(String extraLog) {

        if (tempStartTime <= 0) {
            return;
        }
        long endTime = System.currentTimeMillis();
        int playTimeInMinute = Math.round((endTime - tempStartTime) / (float) (60 * 1000));
        LogUtil.info("playTime", "PlayTimeService " + extraLog + " tempSavePlayTime：已玩"
                + (alreadyPlayTime + playTimeInMinute) + "分钟");
        // 保存到sp中
        if (alreadyPlayTime + playTimeInMinute >= 0) {
            PrefsUtils.savePlayTime(getApplicationContext(), uid, alreadyPlayTime + playTimeInMinute);
            PrefsUtils.saveLastCheckTime(this, uid, System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        // Persists the partial chunk before the service is torn down.
        saveTempPlayTime("onDestroy");
        super.onDestroy();
    }

}
