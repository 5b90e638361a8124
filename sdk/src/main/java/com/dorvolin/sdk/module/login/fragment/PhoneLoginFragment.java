/*
 * Phone-number login page: the user enters a number, requests a verification code, and logs in
 * with the number and code once the terms are accepted. initData reads the saved countdown state
 * and the link flags, initViews applies them to the widgets, and initListeners wires the clicks
 * and resumes any unfinished countdown. onDestroyView writes the remaining countdown, the moment
 * it was saved and the entered number to prefs. Reopening the page within that window continues
 * the same countdown instead of allowing an immediate resend. A successful login hands the account
 * to the hosting PageContainerActivity.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.CountDownListener;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.AgreementSpanHelper;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.VercodeResponse;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.CountDownTimer;
import com.dorvolin.sdk.util.PhoneUtils;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

public class PhoneLoginFragment extends BaseFragment {
    /**
     * Argument keys read in initData; a key missing from the arguments defaults to true, so each
     * link is shown unless a caller passes false.
     */
    public static final String SHOW_QUICK_REGISTER = "show_quick_register";//显示快速注册
    public static final String SHOW_ACCOUNT_LOGIN = "show_account_login"; //显示账号登录

    private EditText phoneEdit, vercodeEdit;
    private TextView sendVercodeView, termText, goAccountRegisterView, goAccountLoginView;
    private Button loginButton;
    private CheckBox termCheckBox;
    private CountDownTimer countDownTimer;
    private View backView;
    /**
     * Visibility constant for the back link, set through setBackVisibility and applied only in
     * initViews; left at 0 it equals View.VISIBLE.
     */
    private int backVisibility;
    /**
     * Millisecond values loaded from prefs in initData and unboxed in the elapsed-time checks;
     * saveTime is the wall-clock moment at which onDestroyView stored leftTime.
     */
    private Long saveTime;
    private Long leftTime;
    private String savedPhone;
    private LinearLayout termLayout;
    /**
     * Mirrors the checkbox; while it is false the login click shows the agreement page instead of
     * calling loginByPhone.
     */
    private boolean termAccepted;
    private boolean showAccountLogin;//是否显示账号登录
    private boolean showQuickRegister;//是否显示快速注册

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_phone_login");
    }

    /**
     * Depends on the flags and savedPhone that initData sets. The register link needs both the
     * global config switch and showQuickRegister; INVISIBLE rather than GONE keeps the hidden
     * links' space in the layout.
     */
    @Override
    protected void initViews() {
        phoneEdit = findView("et_phone");
        vercodeEdit = findView("et_vercode");
        sendVercodeView = findView("tv_send_vercode");
        loginButton = findView("btn_login");
        termCheckBox = findView("cb_term");
        termText = findView("tv_term");
        goAccountRegisterView = findView("tv_go_account_register");
        goAccountLoginView = findView("tv_go_account_login");
        backView = findView("tv_back");
        termLayout = findView("ll_term");
        if (!ConfigUtils.isAccountRegisterEnabled()||!showQuickRegister) {
            goAccountRegisterView.setVisibility(View.INVISIBLE);
        }
        if (!showAccountLogin) {
            goAccountLoginView.setVisibility(View.INVISIBLE);
        }
        // savedPhone is only filled when a countdown from an earlier visit still has time left, so
        // the number stored with that countdown is restored.
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneEdit.setText(savedPhone);
        }
        backView.setVisibility(backVisibility);
    }

    @Override
    protected void initData() {
        // Worked case: onDestroyView saved 45000 ms left at time T. Reopening at T+20000 gives
        // elapsed 20000 and 25000 ms still left, which passes the more-than-one-second test and
        // restores the stored number. At T+44500 only 500 ms remain, so the number is cleared
        // instead.
        leftTime = PrefsUtils.getLong(getContext(), "vercode_left_time");
        saveTime = PrefsUtils.getLong(getContext(), "vercode_save_time");
        long elapsed = System.currentTimeMillis() - saveTime;
        if (leftTime - elapsed > 1000) {//还有剩余有效时间
            savedPhone = PrefsUtils.getString(getContext(), "vercode_phone_num");
        } else {
            PrefsUtils.putString(getContext(), "vercode_phone_num", "");
        }
        // With arguments, each flag comes from its own key. Without them the quick-register link
        // is always shown, and the account-login link follows the stored is_show_account_login
        // switch, defaulting to true.
        Bundle arguments = getArguments();
        if (arguments != null) {
            showQuickRegister = arguments.getBoolean(SHOW_QUICK_REGISTER, true);
            showAccountLogin = arguments.getBoolean(SHOW_ACCOUNT_LOGIN, true);
        } else {
            boolean showAccount = PrefsUtils.getPrefs(getContext()).getBoolean(
                    "is_show_account_login", true);
            showQuickRegister=true;
            showAccountLogin = showAccount;
        }
    }

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
        sendVercodeView.setOnClickListener(this);
        goAccountLoginView.setOnClickListener(this);
        goAccountRegisterView.setOnClickListener(this);
        backView.setOnClickListener(this);
        termLayout.setOnClickListener(this);

        // Repeats the initData test against the current clock, so the resumed countdown starts
        // from what is left now; for example, 25000 ms left shows "25s" and counts down each
        // second.
        long elapsed = System.currentTimeMillis() - saveTime;
        if (leftTime - elapsed > 1000) {//还有剩余有效时间
            long countDownTime = leftTime - elapsed;
            countDownTimer = new CountDownTimer(getContext(), countDownTime,
                    1000L, new CountDownListener() {
                @Override
                public void onStart() {
                    sendVercodeView.setEnabled(false);
                    sendVercodeView.setText(countDownTime / 1000 + "s");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    sendVercodeView.setText(millisUntilFinished / 1000 + "s");
                }

                // When the resumed countdown ends, the stored number is cleared so a later visit
                // doesn't refill it.
                @Override
                public void onFinish() {
                    sendVercodeView.setEnabled(true);
                    sendVercodeView.setText(ResUtil.getString(getContext(),"com_dorvolin_get_vercode"));
                    PrefsUtils.putString(getContext(), "vercode_phone_num", "");
                }
            });
            countDownTimer.start();
        } else {
            PrefsUtils.putString(getContext(), "vercode_phone_num", "");
        }
        termText.setOnClickListener(this);
        AgreementSpanHelper.setAgreementText(getActivity(), termText, 1, null);
        // Every checkbox change, whether from the user, the terms-text toggle or onAgree, updates
        // termAccepted and commits is_check_protocol to prefs synchronously.
        termCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termAccepted = isChecked;
                PrefsUtils.getPrefs(getContext()).edit().putBoolean("is_check_protocol", termAccepted).commit();
            }
        });
    }

    @Override
    public String getTitle() {
        return "手机登录";
    }

    @Override
    public void onClick(View v) {
        if (v == sendVercodeView) {//发送验证码
            final String phone = phoneEdit.getText().toString().trim();
            if (!PhoneUtils.isValidPhone(getContext(), phone)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_phone_error"));
                return;
            }
            // Requests a code for the "phone_login" purpose after the number passes validation;
            // failures only show the server's message.
            LoginManager.getInstance().sendVercode(getContext(), phone, "phone_login", new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse data) {
                    VercodeResponse vercodeResp = (VercodeResponse) data;
                    // Starts a fresh 60000 ms countdown that ticks every 1000 ms and replaces
                    // countDownTimer. onTick shows whole seconds by integer division, so 59400 ms
                    // reads "59s", and the send link stays disabled until onFinish.
                    ToastUtil.show(getContext(),ResUtil.getString(getContext(),"com_dorvolin_toast_send_vercdoe"));
                    //开始倒计时
                    countDownTimer = new CountDownTimer(getContext(), 60000,
                            1000, new CountDownListener() {
                        @Override
                        public void onStart() {
                            sendVercodeView.setEnabled(false);
                            sendVercodeView.setText("60s");
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            sendVercodeView.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            sendVercodeView.setEnabled(true);
                            sendVercodeView.setText(ResUtil.getString(getContext(),"com_dorvolin_get_vercode"));
                        }
                    });
                    countDownTimer.start();
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.show(getContext(),msg);
                }
            });

        } else if (v == loginButton) {//登录
            // Login runs three gates in order: a valid number, a non-empty code and accepted
            // terms. Without acceptance the agreement page is shown, and the login only continues
            // from onAgree with the same phone and code; onDisagree takes no action.
            final String phone = phoneEdit.getText().toString().trim();
            if (!PhoneUtils.isValidPhone(getContext(), phone)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_phone_error"));
                return;
            }
            final String code = vercodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(getContext(),ResUtil.getString(getContext(),"com_dorvolin_toast_vercode_error"));
                return;
            }
            if (!termAccepted) {
                UserAgreementFragment userAgreementFragment = new UserAgreementFragment();
                userAgreementFragment.setListener(new UserAgreementFragment.AgreementCallback() {
                    @Override
                    public void onAgree() {
                        termAccepted = true;
                        termCheckBox.setChecked(termAccepted);
                        loginByPhone(phone, code);
                    }

                    @Override
                    public void onDisagree() {

                    }
                });
                showFragment(userAgreementFragment, "user_agreement_tag");
                return;
            }
            loginByPhone(phone, code);
        } else if (v == goAccountLoginView) {//账号登录
            showFragment(new AccountLoginFragment(), "account_login_tag");

        } else if (v == goAccountRegisterView) {//账号注册
            showFragment(new AccountRegisterFragment(), "account_register_tag");

        } else if (v == backView) {
            goBack();

        } else if (v == termText) {
            // Flips acceptance and syncs the checkbox; the checkbox listener then stores the new
            // value.
            termAccepted = !termAccepted;
            termCheckBox.setChecked(termAccepted);
        }
    }

    /**
     * Sends the number and code through LoginManager. On success it passes the returned account,
     * with that account's own user name and password, to the host activity unless the activity is
     * gone or finishing. A failure produces no message here.
     */
    private void loginByPhone(String phone, String code) {
        LoginManager.getInstance().phoneLogin(getContext(), phone, code, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse data) {
                AccountInfo accountInfo = (AccountInfo) data;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((PageContainerActivity) getActivity()).handleLoginResult(accountInfo, accountInfo
                            .getUserName(), accountInfo.getPassword(), false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only more than one second of remaining countdown is saved, the same threshold that
        // initData and initListeners test. The number saved is whatever the field holds now; an
        // empty field leaves the earlier stored number untouched.
        if (countDownTimer != null && countDownTimer.getLeftTime() > 1000) {//还有倒计时剩余
            PrefsUtils.putLong(getContext(), "vercode_left_time", countDownTimer.getLeftTime());
            PrefsUtils.putLong(getContext(), "vercode_save_time", System.currentTimeMillis());
            String phone = phoneEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                PrefsUtils.putString(getContext(), "vercode_phone_num", phone);
            }
        }
        // The timer is cancelled in every case so its callbacks stop updating views that no longer
        // exist.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Must be called before the view is created, since initViews reads backVisibility only once.
     */
    public void setBackVisibility(int visibility) {
        this.backVisibility = visibility;
    }
}
