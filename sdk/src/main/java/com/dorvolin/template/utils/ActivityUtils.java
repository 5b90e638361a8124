/*
 * Works out the current process name and whether it is the main process, whose name equals the
 * package name.
 */
package com.dorvolin.template.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * 进程相关
 */
public class ActivityUtils {

    /**
     * 当前进程名；取不到时为 null
     */
    public static String getProcessName(Context context) {
        // API 28 and later read the name directly; older versions look for this pid among the
        // running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 主进程的进程名即包名
     */
    public static boolean isMainProcess(Context context) {
        // A null name from getProcessName makes this false.
        return context.getPackageName().equals(getProcessName(context));
    }
}
