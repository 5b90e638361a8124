// Stand-in for the Tencent GDT user-action SDK (not served by any registry): records the ids and the
// actions it is given in static fields; contacts nothing.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    /** Every action logged, in order, e.g. "START_APP" or "REGISTER method=phone success=true". */
    public static final List<String> actions = new ArrayList<>();
    public static String actionId;
    public static String actionKey;
    public static ChannelType channelType;
    public static String channelId;
    public static String userUniqueId;

    public static void init(Context context, String actionId, String actionKey, ChannelType channelType, String channelId) {
        GDTAction.actionId = actionId;
        GDTAction.actionKey = actionKey;
        GDTAction.channelType = channelType;
        GDTAction.channelId = channelId;
    }

    public static void logAction(String action) {
        actions.add(action);
    }

    public static void setUserUniqueId(String userUniqueId) {
        GDTAction.userUniqueId = userUniqueId;
    }
}
