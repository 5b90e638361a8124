// Stand-in for the UC Gism ad-tracking SDK (not served by any registry): keeps the config it was
// started with and records each launch, exit and event; contacts nothing.
package com.gism.sdk;

import java.util.ArrayList;
import java.util.List;

public class GismSDK {

    public static boolean debug;
    public static GismConfig config;
    /** Every call, in order: "launchApp", "exitApp", or an event's toString(). */
    public static final List<String> events = new ArrayList<>();

    public static void debug() {
        debug = true;
    }

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
    }

    public static void onLaunchApp() {
        events.add("launchApp");
    }

    public static void onExitApp() {
        events.add("exitApp");
    }

    public static void onEvent(GismEvent event) {
        events.add(event.toString());
    }
}
