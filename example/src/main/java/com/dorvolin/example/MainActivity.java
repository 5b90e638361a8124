/*
 * Builds a five-button screen in code and wires each button to one SDK call. The SDK is
 * initialised last in onCreate with a callback that only prints what it receives. Every lifecycle,
 * new-intent, activity-result and permission-result event is passed on to the SDK after the
 * superclass has handled it. Pay and role uploads build fresh sample parameters on every click.
 * Exit reports whether the SDK handled the exit itself.
 */
package com.dorvolin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvolin.template.SSWLSdkApi;
import com.dorvolin.template.bean.PayParam;
import com.dorvolin.template.bean.RoleParam;
import com.dorvolin.template.callback.ISSWLCallback;
import com.dorvolin.template.bean.LoginResult;

/**
 * The example game's one Activity: initialises the SDK, offers login, pay, role upload, logout
 * and exit, forwards its lifecycle, and prints every callback it gets.
 */
public class MainActivity extends Activity {

    /**
     * Public so that ExampleGameRun can click the buttons directly; they are assigned in onCreate
     * and stay null before it.
     */
    public Button loginButton, payButton, roleButton, logoutButton, exitButton;

    /**
     * Handed to the SDK once in onCreate; every method only logs, so the game takes no action on
     * login, pay, logout or exit results.
     */
    private final ISSWLCallback callback = new ISSWLCallback() {
        @Override
        public void onInitSuccess() {
            print("onInitSuccess");
        }

        @Override
        public void onInitFail(String error) {
            print("onInitFail " + error);
        }

        @Override
        public void onLoginSuccess(LoginResult result) {
            print("onLoginSuccess " + result);
        }

        @Override
        public void onLoginFail(String error) {
            print("onLoginFail " + error);
        }

        @Override
        public void onLogout(boolean autoShowLogin) {
            print("onLogout autoShowLogin=" + autoShowLogin);
        }

        @Override
        public void onPaySuccess() {
            print("onPaySuccess");
        }

        @Override
        public void onPayFail(String error) {
            print("onPayFail " + error);
        }

        @Override
        public void onChannelExit() {
            print("onChannelExit");
        }

        @Override
        public void onGameExit() {
            print("onGameExit");
        }
    };

    /**
     * Writes to standard output with a "[game] " prefix, so these lines can be told apart from the
     * "[run] " lines the test prints.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        loginButton = addButton(layout, "Login");
        payButton = addButton(layout, "Pay 6.00");
        roleButton = addButton(layout, "Upload role");
        logoutButton = addButton(layout, "Logout");
        exitButton = addButton(layout, "Exit");
        setContentView(layout);

        // Each listener looks up the singleton on every click, and pay and role build new
        // parameter objects each time rather than reusing one.
        loginButton.setOnClickListener(v -> SSWLSdkApi.getInstance().login(this));
        payButton.setOnClickListener(v -> SSWLSdkApi.getInstance().pay(this, samplePay()));
        roleButton.setOnClickListener(v -> SSWLSdkApi.getInstance().uploadUserData(this, sampleRole()));
        logoutButton.setOnClickListener(v -> SSWLSdkApi.getInstance().logout(this));
        exitButton.setOnClickListener(v -> {
            // false: the channel has no exit page of its own, so the game shows its own dialog.
            boolean channelExit = SSWLSdkApi.getInstance().exit(this);
            print("exit handled by channel: " + channelExit);
        });

        // Runs after the views and listeners exist; its outcome arrives through onInitSuccess or
        // onInitFail on the callback field.
        SSWLSdkApi.getInstance().init(this, callback);
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    private PayParam samplePay() {
        PayParam payParam = new PayParam();
        // The order id is built from the current time in milliseconds, so two pay clicks in
        // different milliseconds send different ids.
        payParam.setCpOrderId("cp-" + System.currentTimeMillis());
        payParam.setProductId("gem_60");
        payParam.setProductName("60 gems");
        payParam.setProductDesc("A pouch of 60 gems");
        payParam.setPrice(600);
        payParam.setCount(1);
        payParam.setServerID("s1");
        payParam.setRoleID("r1001");
        payParam.setRoleName("Hero");
        payParam.setRoleLevel(12);
        payParam.setExtend("example");
        return payParam;
    }

    private RoleParam sampleRole() {
        RoleParam roleParam = new RoleParam();
        // Uses the same server id "s1", role id "r1001", name and level as samplePay, so both
        // calls describe the same role.
        roleParam.setServerId("s1");
        roleParam.setServerName("Server 1");
        roleParam.setRoleId("r1001");
        roleParam.setRoleName("Hero");
        roleParam.setRoleLevel(12);
        return roleParam;
    }

    /**
     * Each override calls its superclass first and then passes this Activity, plus any arguments,
     * to the matching SDK method unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SSWLSdkApi.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SSWLSdkApi.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SSWLSdkApi.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SSWLSdkApi.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SSWLSdkApi.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SSWLSdkApi.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SSWLSdkApi.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking the request code, so the SDK sees results for
        // requests it did not start too.
        SSWLSdkApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SSWLSdkApi.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
