/*
 * Persists template-layer state in one private SharedPreferences file: a set of pending order
 * items waiting for a server notice, the extra channel string, and the role data as its toString
 * text. Pending items are read, modified and written back under the class lock, so two concurrent
 * adds or removes cannot overwrite each other's set. The other keys are single writes with no
 * lock.
 */
package com.dorvolin.template.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvolin.template.bean.RoleParam;

import java.util.HashSet;
import java.util.Set;

/**
 * 模板层的本地存储：待通知服务器的订单、额外渠道、角色数据
 */
public class SdkUtils {

    private static final String PREFS_NAME = "com_dorvolin_template";
    private static final String KEY_PENDING_ITEMS = "pending_items";
    private static final String KEY_EXTRA_CHANNEL = "extra_channel";
    private static final String KEY_ROLE_PARAM = "role_param";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void addPendingItem(Context context, String item) {
        // The set is copied into a new HashSet because the set returned by getStringSet must not
        // be changed in place. Adding an item that is already present leaves the set unchanged.
        Set<String> items = new HashSet<>(getPrefs(context).getStringSet(KEY_PENDING_ITEMS, new HashSet<String>()));
        items.add(item);
        getPrefs(context).edit().putStringSet(KEY_PENDING_ITEMS, items).apply();
    }

    public static synchronized String[] getPendingItems(Context context) {
        Set<String> items = getPrefs(context).getStringSet(KEY_PENDING_ITEMS, new HashSet<String>());
        // The array is a new snapshot, so later removals do not change it.
        return items.toArray(new String[0]);
    }

    public static synchronized void removePendingItem(Context context, String item) {
        Set<String> items = new HashSet<>(getPrefs(context).getStringSet(KEY_PENDING_ITEMS, new HashSet<String>()));
        items.remove(item);
        getPrefs(context).edit().putStringSet(KEY_PENDING_ITEMS, items).apply();
    }

    /**
     * 上次运行保存的额外渠道信息；没有时为 "0"
     */
    public static String getExtraChannel(Context context) {
        return getPrefs(context).getString(KEY_EXTRA_CHANNEL, "0");
    }

    /**
     * 保存服务器给出的额外渠道信息，下次启动时 getExtraChannel 读取
     */
    public static void saveChannelInfo(Context context, String channelInfo) {
        getPrefs(context).edit().putString(KEY_EXTRA_CHANNEL, channelInfo).apply();
    }

    public static void saveRoleParam(Context context, RoleParam roleParam) {
        getPrefs(context).edit().putString(KEY_ROLE_PARAM, roleParam.toString()).apply();
    }
}
