// Stand-in for the Tencent GDT user-action SDK (not served by any registry): each helper logs its
// action through GDTAction, where it is recorded; contacts nothing.
package com.qq.gdt.action;

public class ActionUtils {

    public static void onRegister(String method, boolean success) {
        GDTAction.logAction("REGISTER method=" + method + " success=" + success);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.logAction("CREATE_ROLE name=" + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.logAction("UPDATE_LEVEL level=" + level);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency, int value, boolean success) {
        GDTAction.logAction("PURCHASE type=" + type + " name=" + name + " id=" + id + " num=" + num
                + " channel=" + channel + " currency=" + currency + " value=" + value + " success=" + success);
    }
}
