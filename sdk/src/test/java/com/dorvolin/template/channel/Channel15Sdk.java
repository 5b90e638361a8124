/*
 * A test IChannelSdk for channel id 15. It records each call as a short string in calls and
 * otherwise does nothing, so tests can assert the exact order in which the SDK forwards lifecycle
 * and API calls. The constructor publishes the newest instance in the static last, which is how
 * tests reach the channel the SDK built. init keeps the ChannelCallback so tests can fire the
 * channel's login results themselves, and it answers init success at once.
 */
package com.dorvolin.template.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvolin.template.api.ChannelCallback;
import com.dorvolin.template.api.IChannelSdk;
import com.dorvolin.template.bean.OrderParam;
import com.dorvolin.template.bean.PayParam;
import com.dorvolin.template.bean.RoleParam;

import java.util.ArrayList;
import java.util.List;

/** The channel ChannelRegistry names for id 15, in the test tree: records each call; exit answers true. */
public class Channel15Sdk implements IChannelSdk {

    /**
     * Overwritten by every construction, so it holds only the newest instance.
     */
    public static Channel15Sdk last;
    public final List<String> calls = new ArrayList<>();
    /**
     * Null until init runs. Tests call it to play the channel reporting login success or failure.
     */
    public ChannelCallback callback;

    public Channel15Sdk() { last = this; }

    @Override public void attachBaseContext(Context c) { calls.add("attach"); }
    @Override public void initApplication(Application a) { calls.add("initApplication"); }
    /**
     * The callback is stored before onInitSuccess is called, and onInitSuccess runs synchronously
     * inside init.
     */
    @Override public void init(Activity a, ChannelCallback cb) { callback = cb; calls.add("init"); cb.onInitSuccess(); }
    @Override public void login(Activity a) { calls.add("login"); }
    @Override public void logout(Activity a) { calls.add("logout"); }
    /**
     * Records nothing, and wraps the PayParam in a new OrderParam.
     */
    @Override public OrderParam createOrderParam(PayParam p) { return new OrderParam(p); }
    @Override public void pay(Activity a, OrderParam p) { calls.add("pay"); }
    @Override public void uploadUserData(Activity a, RoleParam r) { calls.add("upload"); }
    /**
     * Always answers true and leaves no entry in calls.
     */
    @Override public boolean exit(Activity a) { return true; }
    @Override public void onStart(Activity a) { calls.add("start"); }
    @Override public void onRestart(Activity a) { calls.add("restart"); }
    @Override public void onResume(Activity a) { calls.add("resume"); }
    @Override public void onPause(Activity a) { calls.add("pause"); }
    @Override public void onStop(Activity a) { calls.add("stop"); }
    @Override public void onDestroy(Activity a) { calls.add("destroy"); }
    @Override public void onNewIntent(Activity a, Intent i) { calls.add("newIntent"); }
    /**
     * The request code is kept in the text so tests can check it was passed through.
     */
    @Override public void onActivityResult(Activity a, int req, int res, Intent d) { calls.add("result " + req); }
    @Override public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] g) { calls.add("permissions " + req); }
    @Override public void onLaunchCreate(Activity a) { calls.add("launchCreate"); }
    @Override public void onLaunchStart(Activity a) { calls.add("launchStart"); }
    @Override public void onLaunchRestart(Activity a) { calls.add("launchRestart"); }
    @Override public void onLaunchResume(Activity a) { calls.add("launchResume"); }
    @Override public void onLaunchPause(Activity a) { calls.add("launchPause"); }
    @Override public void onLaunchStop(Activity a) { calls.add("launchStop"); }
    @Override public void onLaunchDestroy(Activity a) { calls.add("launchDestroy"); }
    @Override public void onLaunchNewIntent(Activity a, Intent i) { calls.add("launchNewIntent"); }
}
