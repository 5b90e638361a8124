/*
 * Second step of a two-step login. The first step's AccountInfo arrives in the fragment arguments.
 * The user asks for a phone_login code, which starts a 60-second resend countdown, and then logs
 * in by phone. The login counts only if the phone login returns the same user id as the first
 * step. The first step's user name and password are then handed to the host activity. The timer
 * field is shared with onDestroy, which cancels it.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.CountDownListener;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.util.CountDownTimer;
import com.dorvolin.sdk.util.PhoneUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

/**
 * 动态登录的第二步：账号密码登录后，再用账号绑定的手机号和短信验证码确认
 */
public class DynamicLoginFragment extends BaseFragment {

    /**
     * Argument key under which the first-step AccountInfo must be stored before the fragment is
     * shown.
     */
    public static final String KEY_LOGIN_RESPONSE = "login_response";

    private TextView accountView;
    private EditText phoneEdit;
    private EditText vercodeEdit;
    private TextView sendVercodeView;
    private Button loginButton;
    /**
     * The first step's result. Its user id gates the second step, and its name and password are
     * what get saved.
     */
    private AccountInfo loginResponse;
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_dynamic_login");
    }

    @Override
    protected void initData() {
        // The arguments must hold an AccountInfo under KEY_LOGIN_RESPONSE. Otherwise initViews
        // fails when it reads the user name.
        loginResponse = (AccountInfo) getArguments().getSerializable(KEY_LOGIN_RESPONSE);
    }

    @Override
    protected void initViews() {
        accountView = findView("tv_account");
        phoneEdit = findView("et_phone");
        vercodeEdit = findView("et_vercode");
        sendVercodeView = findView("tv_send_vercode");
        loginButton = findView("btn_login");
        accountView.setText("账号：" + loginResponse.getUserName());
    }

    @Override
    protected void initListeners() {
        sendVercodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "动态登录验证";
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons, so the code is sent to and checked against the same trimmed
        // number.
        final String phone = phoneEdit.getText().toString().trim();
        if (v == sendVercodeView) {
            if (!PhoneUtils.isValidPhone(getContext(), phone)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_phone_error"));
                return;
            }
            // Uses the phone_login purpose so the code matches what phoneLogin checks below.
            LoginManager.getInstance().sendVercode(getContext(), phone, "phone_login", new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_send_vercdoe"));
                    // 60000 ms in all, with a tick every 1000 ms. Integer division drops the
                    // fraction, so 59999 ms left shows "59s".
                    countDownTimer = new CountDownTimer(getContext(), 60000, 1000, new CountDownListener() {
                        @Override
                        public void onStart() {
                            sendVercodeView.setEnabled(false);
                            // A fixed label that matches the 60000 ms total. Change both together.
                            sendVercodeView.setText("60s");
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            sendVercodeView.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // Re-enables sending only when the countdown ends, which limits
                            // requests to one per minute from this page.
                            sendVercodeView.setEnabled(true);
                            sendVercodeView.setText(ResUtil.getString(getContext(), "com_dorvolin_get_vercode"));
                        }
                    });
                    countDownTimer.start();
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        } else if (v == loginButton) {
            if (!PhoneUtils.isValidPhone(getContext(), phone)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_phone_error"));
                return;
            }
            // Only emptiness is checked. The server decides whether the code is right.
            String code = vercodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_vercode_error"));
                return;
            }
            LoginManager.getInstance().phoneLogin(getContext(), phone, code, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    AccountInfo accountInfo = (AccountInfo) response;
                    // 手机号必须是这个账号绑定的
                    if (!TextUtils.equals(accountInfo.getUserId(), loginResponse.getUserId())) {
                        ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_phone_not_bound"));
                        return;
                    }
                    // The result goes only to a live host. The cast assumes this fragment sits in
                    // PageContainerActivity. The name and password come from the first step, not
                    // from the phone login response.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((PageContainerActivity) getActivity()).handleLoginResult(accountInfo,
                                loginResponse.getUserName(), loginResponse.getPassword(), false);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks from touching the views of a destroyed fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
