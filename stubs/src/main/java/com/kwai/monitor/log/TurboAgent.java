// Stand-in for the Kwai monitor SDK (not served by any registry): keeps the config it was started
// with and records each event, asking the config's OAIDProxy for the OAID as each event is
// reported; contacts nothing.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {

    public static TurboConfig config;
    /** Every event, in order, e.g. "onAppActive" or "onPay 6.48". */
    public static final List<String> events = new ArrayList<>();
    /** The OAID the proxy gave for the last event. */
    public static String lastOaid;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
    }

    private static void record(String event) {
        events.add(event);
        if (config != null && config.oaidProxy != null) {
            lastOaid = config.oaidProxy.getOAID();
        }
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onPay(double amount) {
        record("onPay " + amount);
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause " + activity.getClass().getSimpleName());
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole " + level);
    }

    public static void reportGameServer(ServerType type) {
        record("reportGameServer " + type);
    }
}
