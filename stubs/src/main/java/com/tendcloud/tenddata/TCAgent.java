// Stand-in for the TalkingData analytics SDK (not served by any registry): keeps the ids it was
// started with and records each page and event call; contacts nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TCAgent {

    public static boolean LOG_ON = false;
    public static String appId;
    public static String channel;
    public static boolean reportUncaughtExceptions;
    /** Every call, in order, e.g. "onPageStart login" or "onEvent 授权登录". */
    public static final List<String> events = new ArrayList<>();

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    /**
     * Only stores the flag, while the real SDK reports uncaught exceptions when it is on.
     */
    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }

    public static void onPageStart(Context context, String pageName) {
        events.add("onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        events.add("onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        events.add("onEvent " + eventId);
    }
}
