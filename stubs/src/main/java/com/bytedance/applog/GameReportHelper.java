// Stand-in for the ByteDance AppLog SDK's game events (not served by any registry): each event is
// recorded in AppLog.events; contacts nothing.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " number=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("create_gamerole id=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("update_level level=" + level);
    }
}
