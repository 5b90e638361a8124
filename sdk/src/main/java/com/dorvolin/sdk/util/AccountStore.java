/*
 * Keeps three ordered account lists in preferences, each under its own key as a JSON array of
 * [account, value] pairs. Every change reads the whole list, rebuilds it and writes it back, so
 * saving an existing account moves it to the front instead of duplicating it. Reads never throw: a
 * malformed stored value is logged, and whatever pairs parsed before the error are returned.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本机登录过的账号：保存了密码的账号、只有 token 的账号、游客账号。
 * 每种都是 账号 → 密码/token，最后登录的在最前。
 */
public class AccountStore {

    private static final String KEY_SAVED_ACCOUNTS = "saved_accounts";
    private static final String KEY_GUEST_ACCOUNTS = "guest_accounts";
    private static final String KEY_LOCAL_TOKENS = "local_tokens";

    /**
     * @param guest true 时取游客账号，false 时取保存了密码的账号
     */
    public static Map<String, String> getSavedAccounts(Context context, boolean guest) {
        return read(context, guest ? KEY_GUEST_ACCOUNTS : KEY_SAVED_ACCOUNTS);
    }

    /**
     * Same map as getSavedAccounts(context, true).
     */
    public static Map<String, String> getGuestAccountMap(Context context) {
        return getSavedAccounts(context, true);
    }

    public static Map<String, String> getLocalTokens(Context context) {
        return read(context, KEY_LOCAL_TOKENS);
    }

    public static void saveAccount(Context context, String account, String password) {
        putFirst(context, KEY_SAVED_ACCOUNTS, account, password);
    }

    public static void saveGuestAccount(Context context, String account, String password) {
        putFirst(context, KEY_GUEST_ACCOUNTS, account, password);
    }

    public static void saveAccountToken(Context context, String account, String token) {
        putFirst(context, KEY_LOCAL_TOKENS, account, token);
    }

    public static void removeSavedAccount(Context context, String account) {
        remove(context, KEY_SAVED_ACCOUNTS, account);
    }

    public static void removeLocalToken(Context context, String account) {
        remove(context, KEY_LOCAL_TOKENS, account);
    }

    /**
     * Example: stored [b, a] and putFirst(a) give [a, b], with a's new value replacing the old
     * one.
     */
    private static void putFirst(Context context, String key, String account, String value) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(account, value);
        for (Map.Entry<String, String> entry : read(context, key).entrySet()) {
            if (!entry.getKey().equals(account)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        write(context, key, map);
    }

    /**
     * Removing an account that is not stored still rewrites the unchanged list.
     */
    private static void remove(Context context, String key, String account) {
        Map<String, String> map = read(context, key);
        map.remove(account);
        write(context, key, map);
    }

    /**
     * 存成 [[账号, 值], ...]，保持顺序
     */
    private static Map<String, String> read(Context context, String key) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            // The default "[]" turns a key never written into an empty map.
            JSONArray array = new JSONArray(PrefsUtils.getPrefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                // A repeated account would overwrite the earlier pair, but putFirst never writes
                // repeats.
                map.put(pair.getString(0), pair.getString(1));
            }
        } catch (JSONException e) {
            LogUtil.e("读取本地账号失败：" + e.getMessage());
        }
        return map;
    }

    private static void write(Context context, String key, Map<String, String> map) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            array.put(new JSONArray().put(entry.getKey()).put(entry.getValue()));
        }
        // apply writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so an immediate read sees the change.
        PrefsUtils.getPrefs(context).edit().putString(key, array.toString()).apply();
    }
}
