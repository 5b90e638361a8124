// Stand-in for the game events of the later ByteDance AppLog SDK versions, which moved them to
// this package (not served by any registry): each event is recorded in AppLog.events, marked
// "game."; contacts nothing.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("game.register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("game.purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " number=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("game.create_gamerole id=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("game.update_level level=" + level);
    }
}
