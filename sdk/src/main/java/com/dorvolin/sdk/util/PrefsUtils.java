/*
 * Reads and writes the SDK's values in one private SharedPreferences file named by PREFS_NAME,
 * with getPrefs as the single access point. Every write goes through apply, so the disk write is
 * asynchronous while a read right after sees the new value in memory. Values tied to one user use
 * keys suffixed with the uid, and absent values read back as an empty string, 0, false or -1,
 * depending on the getter.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

/**
 * SDK 的本地存储（SharedPreferences）
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "com_dorvolin_sdk";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A key that was never written reads as an empty string, never null.
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * 上次登录的账号和密码，格式：账号,密码
     */
    public static String getAccountPair(Context context) {
        return getString(context, "account_pair");
    }

    public static void saveAccountPair(Context context, String account, String password) {
        // Account and password are joined with a single comma into one string stored under
        // account_pair.
        putString(context, "account_pair", account + "," + password);
    }

    public static void saveAccountToken(Context context, String account, String token) {
        // Account and token are written in one edit, so both change together.
        getPrefs(context).edit().putString("login_account", account).putString("login_token", token).apply();
    }

    public static void saveUserId(Context context, String userId) {
        putString(context, "user_id", userId);
    }

    public static String getUserId(Context context) {
        return getString(context, "user_id");
    }

    public static void saveVerifyInfo(Context context, int age, int underage, int isVerified, int remindState) {
        // The four verification values are written in one edit and stored as ints under age,
        // underage, is_verified and remind_state.
        getPrefs(context).edit().putInt("age", age).putInt("underage", underage)
                .putInt("is_verified", isVerified).putInt("remind_state", remindState).apply();
    }

    public static String getCachedOaid(Context context) {
        return getString(context, "oaid");
    }

    public static void saveOaid(Context context, String oaid) {
        putString(context, "oaid", oaid);
    }

    public static boolean isLiveSwitchOn(Context context) {
        return getPrefs(context).getBoolean("live_switch", false);
    }

    /**
     * 直播心跳间隔（分钟），至少 1
     */
    public static int getHeartbeatInterval(Context context) {
        // A stored value below 1, such as 0, is raised to 1, and the default when nothing is
        // stored is also 1.
        return Math.max(1, getPrefs(context).getInt("heartbeat_interval", 1));
    }

    public static void savePlayTime(Context context, String uid, int minutes) {
        // The key includes the uid, so uid "42" uses play_time_42 and each user keeps a separate
        // count; an absent value reads as 0.
        getPrefs(context).edit().putInt("play_time_" + uid, minutes).apply();
    }

    public static int getPlayTime(Context context, String uid) {
        return getPrefs(context).getInt("play_time_" + uid, 0);
    }

    public static void saveLimitTotalPlayTime(Context context, String uid, int minutes) {
        getPrefs(context).edit().putInt("limit_play_time_" + uid, minutes).apply();
    }

    public static void saveLastCheckTime(Context context, String uid, long time) {
        putLong(context, "last_check_time_" + uid, time);
    }

    public static long getLastCheckTime(Context context, String uid) {
        return getLong(context, "last_check_time_" + uid);
    }

    public static void setPatchVerified(Context context, boolean verified) {
        getPrefs(context).edit().putBoolean("patch_verified", verified).apply();
    }

    /**
     * 悬浮球最后的位置：x 映射到 y；没有保存过时唯一的 key 是 -1
     */
    public static SparseArray<Integer> getFloatBallPosition(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SparseArray<Integer> position = new SparseArray<>();
        // Only one entry is put, keyed by x with y as its value: a saved position of (120, 300)
        // gives {120: 300}, and an unsaved one gives {-1: -1}.
        position.put(prefs.getInt("float_ball_x", -1), prefs.getInt("float_ball_y", -1));
        return position;
    }

    public static void saveFloatBallPosition(Context context, int x, int y) {
        // Both coordinates go in one edit, so a stored x and y always come from the same save.
        getPrefs(context).edit().putInt("float_ball_x", x).putInt("float_ball_y", y).apply();
    }

    public static boolean isFloatBallClicked(Context context) {
        return getPrefs(context).getBoolean("float_ball_clicked", false);
    }

    public static void setFloatBallClicked(Context context, boolean clicked) {
        getPrefs(context).edit().putBoolean("float_ball_clicked", clicked).apply();
    }
}
