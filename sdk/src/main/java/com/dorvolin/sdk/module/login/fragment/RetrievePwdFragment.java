/*
 * Drives a password-reset screen where the user enters a phone number, requests a verification
 * code and submits a new password. The resend countdown outlives the view: onDestroyView stores
 * the timer's remaining time, the moment of saving, the phone and the user name in preferences.
 * initData reads them back and decides whether that countdown is still running, and initListeners
 * restarts it with the time that is left. The phone field is prefilled only if savedPhone is
 * already set when initViews runs. A separate service-info request decides whether the
 * online-service entry is shown, and a successful reset saves the account and switches to the
 * account login screen.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.CountDownListener;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.common.fragment.WebViewFragment;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.model.ResetPwdResponse;
import com.dorvolin.sdk.net.model.ServiceInfo;
import com.dorvolin.sdk.net.model.VercodeResponse;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.CountDownTimer;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PhoneUtils;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.widget.dialog.CustomerServiceDialog;

public class RetrievePwdFragment extends BaseFragment {

    private EditText phoneInput;
    private EditText vercodeInput;
    private EditText newPwdInput;
    private TextView sendVercodeView;//获取验证码
    private Button resetButton;//重置密码按钮
    private TextView onlineServiceView;//在线客服
    private View backView;

    /**
     * User name from the send-code response, or restored from preferences while an earlier
     * countdown is still running; it is written back to preferences in onDestroyView.
     */
    private String userName;
    /**
     * Phone restored from preferences only while an earlier countdown is still running; otherwise
     * it stays null and the phone field is left empty.
     */
    private String savedPhone;
    /**
     * Stays null until the service-info request succeeds, and while it is null a tap on the
     * online-service entry does nothing.
     */
    private ServiceInfo serviceInfo;
    private CountDownTimer countDownTimer;
    /**
     * Countdown time that was left when the view was last destroyed, in milliseconds.
     */
    private Long leftTimeMillis;
    /**
     * Wall-clock time at which leftTimeMillis was saved, used to work out how much of it has
     * passed since.
     */
    private Long saveTimeMillis;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(),"com_dorvolin_fragment_retrieve_pwd");
    }

    @Override
    protected void initViews() {
        phoneInput = findView("et_phone");
        vercodeInput = findView("et_vercode");
        newPwdInput = findView("et_new_pwd");
        sendVercodeView = findView("tv_send_vercode");
        resetButton = findView("btn_reset_pwd");
        onlineServiceView = findView("tv_online_service");
        backView = findView("tv_back");


        if(!TextUtils.isEmpty(savedPhone)){
            phoneInput.setText(savedPhone);
        }
    }

    @Override
    protected void initData() {
        leftTimeMillis = PrefsUtils.getLong(getContext(), "vercode_left_time");
        saveTimeMillis = PrefsUtils.getLong(getContext(), "vercode_save_time");
        long currentTime = System.currentTimeMillis();
        // Elapsed time since the save is taken off the stored remainder: 45000 ms left, saved
        // 20000 ms ago, gives 25000, so the old phone and user name are restored. 30000 ms left,
        // saved 40000 ms ago, gives -10000, so they are cleared.
        long gone = currentTime - saveTimeMillis;
        // One second or less remaining counts as finished; onDestroyView and initListeners use the
        // same threshold.
        if (leftTimeMillis - gone > 1000) {
            //上次的倒计时还没结束，恢复上次保存的手机号和用户名
            savedPhone = PrefsUtils.getString(getContext(), "vercode_phone_num");
            userName = PrefsUtils.getString(getContext(), "vercode_user_name");
        } else {
            //倒计时已结束，则将上次保存的手机号和用户名置空
            PrefsUtils.putString(getContext(), "vercode_phone_num", "");
            PrefsUtils.putString(getContext(), "vercode_user_name", "");
        }

        // The failure callback leaves the entry's visibility as the layout set it.
        LoginManager.getInstance().getServiceInfo(getContext(), new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                serviceInfo = (ServiceInfo) response;
                // The entry is hidden only when both the URL and the image path are empty; either
                // one alone is enough to show it.
                if (TextUtils.isEmpty(serviceInfo.getServiceUrl()) && TextUtils.isEmpty(serviceInfo.getServiceImage())) {
                    onlineServiceView.setVisibility(View.GONE);
                } else {
                    onlineServiceView.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(serviceInfo.getServiceImage())) {//在线客服图片地址
                    com.dorvolin.glide.l.a(getActivity()).G(UrlConstants.BASE_URL + serviceInfo.getServiceImage()).aR().aU();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
    }

    @Override
    protected void initListeners() {
        resetButton.setOnClickListener(this);
        sendVercodeView.setOnClickListener(this);
        onlineServiceView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Elapsed time is measured again with a fresh clock, so the resumed remainder is slightly
        // smaller than the value initData tested. The same check is repeated before the timer is
        // built.
        long currentTime = System.currentTimeMillis();
        long gone = currentTime - saveTimeMillis;
        if (leftTimeMillis - gone > 1000) {
            // For example, 25000 ms left starts the button at "25s" and ticks down once per second
            // from there.
            long remainMillis = leftTimeMillis - gone;
            //上次输入的验证码时间没用完就继续
            countDownTimer = new CountDownTimer(getContext(), remainMillis, 1000,
                    new CountDownListener() {
                        @Override
                        public void onStart() {
                            sendVercodeView.setEnabled(false);
                            sendVercodeView.setText(remainMillis / 1000 + "s");
                        }

                        @Override
                        public void onTick(long time) {
                            sendVercodeView.setText(time / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            sendVercodeView.setEnabled(true);
                            sendVercodeView.setText(ResUtil.getString(getContext(),"com_dorvolin_btn_vercode"));

                            // Clearing the stored phone once the resumed countdown ends stops a
                            // later visit from prefilling it.
                            PrefsUtils.putString(getContext(), "vercode_phone_num", "");
                        }
                    });
            //开启倒计时
            countDownTimer.start();
        } else {
            PrefsUtils.putString(getContext(), "vercode_phone_num", "");
        }
    }

    @Override
    public String getTitle() { return "找回密码-手机号验证码"; }

    @Override
    public void onClick(View v) {
        // Checks the phone first, then asks for a code. Only a successful response starts the
        // countdown, so a failed request leaves the button enabled for another try.
        if (v == sendVercodeView) {
            String phone = phoneInput.getText().toString().trim();
            if (!PhoneUtils.isValidPhone(getContext(), phone)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_phone_error"));
                return;
            }

            LoginManager.getInstance().sendVercode(getContext(), phone, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    VercodeResponse vercodeResponse = (VercodeResponse) response;
                    // Kept so onDestroyView can persist it if the screen is left mid-countdown.
                    userName = vercodeResponse.getUserName();
                    ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_send_vercdoe"));
                    // A fresh 60-second countdown with one-second ticks. The button is disabled
                    // until onFinish, and a disabled view gets no clicks, so no second request can
                    // start meanwhile.
                    countDownTimer = new CountDownTimer(getContext(), 60000, 1000,
                            new CountDownListener() {
                                @Override
                                public void onStart() {
                                    sendVercodeView.setEnabled(false);
                                    sendVercodeView.setText("60s");
                                }

                                @Override
                                public void onTick(long time) {
                                    LogUtil.e("验证码：" + time);
                                    // Tick time is in milliseconds and is shown as whole seconds,
                                    // for example 59000 becomes "59s".
                                    sendVercodeView.setText(time / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    sendVercodeView.setEnabled(true);
                                    sendVercodeView.setText(ResUtil.getString(getContext(),"com_dorvolin_btn_vercode"));
                                }
                            });
                    //开启倒计时
                    countDownTimer.start();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    ToastUtil.show(getContext(), message);
                }
            });
        } else if (v == resetButton) {
            //密码重置
            String phone = phoneInput.getText().toString().trim();
            if (!PhoneUtils.isValidPhone(getContext(), phone)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_phone_error"));
                return;
            }
            String vercode = vercodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(vercode)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_vercode_error"));
                return;
            }
            String newPwd = newPwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_toast_pwd_error"));
                return;
            }

            LoginManager.getInstance().resetPwd(getContext(), phone, vercode, newPwd, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    ResetPwdResponse resetPwdResponse = (ResetPwdResponse) response;
                    //密码修改成功，需要保存一下信息
                    if (!TextUtils.isEmpty(resetPwdResponse.getAccountName())&&!TextUtils.isEmpty(newPwd)) {
                        AccountStore.saveAccount(getContext(), resetPwdResponse.getAccountName(), newPwd);
                    }

                    ToastUtil.show(getContext(), ResUtil.getString(getContext(),"com_dorvolin_change_pwd_success"));
                    //修改成功，展示登录页面
                    AccountLoginFragment fragment = new AccountLoginFragment();
                    Bundle arg = new Bundle();
                    arg.putString("user_name", resetPwdResponse.getAccountName());
                    fragment.setBackEnabled(false);
                    fragment.setArguments(arg);
                    switchFragment(fragment, "account_login_tag", false);
                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });
        } else if (v == onlineServiceView) {
            //在线客服
            if (serviceInfo != null) {
                // A service image takes priority and opens a dialog showing BASE_URL plus the
                // image path. Only without an image does the service URL open in a web page, and
                // with neither a maintenance toast is shown.
                if (!TextUtils.isEmpty(serviceInfo.getServiceImage())) {
                    CustomerServiceDialog dialog = new CustomerServiceDialog(getActivity(),
                            UrlConstants.BASE_URL + serviceInfo.getServiceImage());
                    dialog.show();
                } else if (!TextUtils.isEmpty(serviceInfo.getServiceUrl())) {
                    WebViewFragment fragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(WebViewFragment.KEY_URL, serviceInfo.getServiceUrl());
                    fragment.setArguments(bundle);
                    addFragment(fragment, "webview_tag");
                } else {
                    ToastUtil.show("在线客服在维护中");
                }
            }
        } else if (v == backView) {
            goBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only a countdown with more than one second left is saved, matching the threshold used
        // when it is restored. The remaining time is read before the timer is cancelled below.
        if (countDownTimer != null && countDownTimer.getLeftTime() > 1000) {
            long leftTime = countDownTimer.getLeftTime();
            PrefsUtils.putLong(getContext(), "vercode_left_time", leftTime);
            // Saved together with the remainder so the next visit can subtract the time spent
            // away.
            PrefsUtils.putLong(getContext(), "vercode_save_time", System.currentTimeMillis());

            String phone = phoneInput.getText().toString().trim();
            // An empty field does not overwrite a phone number that was stored earlier.
            if (!TextUtils.isEmpty(phone)) {
                PrefsUtils.putString(getContext(), "vercode_phone_num", phone);
            }

            if (!TextUtils.isEmpty(userName)) {
                PrefsUtils.putString(getContext(), "vercode_user_name", userName);
            }
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
