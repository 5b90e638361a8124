/*
 * Records every ISSWLCallback call the SDK makes as one string in calls, with any error text
 * appended. Tests compare the whole sequence through calls.toString() or wait for one entry.
 */
package com.dorvolin.testing;

import com.dorvolin.template.bean.LoginResult;
import com.dorvolin.template.callback.ISSWLCallback;

import java.util.ArrayList;
import java.util.List;

/** The game's side: records each callback as one line. */
public class GameCallback implements ISSWLCallback {

    public final List<String> calls = new ArrayList<>();
    /**
     * Holds the latest login result. It is set before loginSuccess is added, so a test that waits
     * for that entry can read it straight away.
     */
    public LoginResult loginResult;

    @Override public void onInitSuccess() { calls.add("initSuccess"); }
    @Override public void onInitFail(String error) { calls.add("initFail " + error); }
    @Override public void onLoginSuccess(LoginResult result) { loginResult = result; calls.add("loginSuccess"); }
    @Override public void onLoginFail(String error) { calls.add("loginFail " + error); }
    /**
     * The autoShowLogin argument is not recorded.
     */
    @Override public void onLogout(boolean autoShowLogin) { calls.add("logout"); }
    @Override public void onPaySuccess() { calls.add("paySuccess"); }
    @Override public void onPayFail(String error) { calls.add("payFail " + error); }
    @Override public void onChannelExit() { calls.add("channelExit"); }
    @Override public void onGameExit() { calls.add("gameExit"); }
}
