/*
 * Shows a guest account's user name and password, then enters the game when the player taps the
 * button or when a five-second countdown ends, whichever comes first. initData takes the
 * AccountInfo from the arguments under loginResponseKey, and initViews reads that AccountInfo, so
 * it has to be filled first. Both paths go through enterGame, which stops the timer and passes the
 * account to the hosting PageContainerActivity.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.CountDownListener;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.util.CountDownTimer;
import com.dorvolin.sdk.util.KeyboardUtil;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 游客账号保存页面
 */
public class SaveGuestAccountFragment extends BaseFragment {

    /**
     * Arguments key under which the AccountInfo must be put as a Serializable; a missing value
     * fails when initData reads it.
     */
    public static String loginResponseKey = "loginResponse";
    private TextView accountView;
    private TextView pwdView;
    private Button enterButton;

    private AccountInfo accountInfo;
    private String userName;
    private String pwd;
    private CountDownTimer countDownTimer;
    /**
     * Read only in initViews, so setShowSaveHint takes effect only if it is called before the
     * views are built.
     */
    private boolean showSaveHint = true;

    @Override
    protected int getLayoutId() {
        // Back navigation is disabled here, so the player can only leave this page by entering the
        // game.
        setBackEnabled(false);
        return ResUtil.getLayoutId(getContext(),"com_dorvolin_fragment_save_guest_account");
    }

    @Override
    protected void initViews() {
        accountView = findView("tv_account");
        pwdView = findView("tv_pwd");
        enterButton = findView("btn_enter");
        View saveHintView = findView("tv_save_hint");
        if (saveHintView != null) {
            saveHintView.setVisibility(showSaveHint ? View.VISIBLE : View.GONE);
        }

        accountView.setText("账号：" + accountInfo.getUserName());
        pwdView.setText("密码：" + accountInfo.getPassword());

        String tipText = ResUtil.getString(getContext(),"com_dorvolin_enter_game");
        // The label starts at 5 to match the 5000 ms timer below; with a tick of 3000 ms the label
        // later shows 3.
        String text = String.format(tipText, 5);
        enterButton.setText(text);

        countDownTimer = new CountDownTimer(getContext(), 5 * 1000, 1000,
                new CountDownListener() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onTick(long time) {
                        String text = String.format(ResUtil.getString(getContext(),
                                "com_dorvolin_enter_game"), time / 1000);
                        enterButton.setText(text);
                    }

                    @Override
                    public void onFinish() {
                        enterGame();
                    }
                });

        countDownTimer.start();
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        accountInfo = (AccountInfo) arguments.getSerializable(loginResponseKey);
        userName = accountInfo.getUserName();
        pwd = accountInfo.getPassword();
    }

    @Override
    protected void initListeners() {
        enterButton.setOnClickListener(this);
    }

    @Override
    public String getTitle() { return "游客账号保存"; }

    @Override
    public void onClick(View v) {
        if (v == enterButton) {
            enterGame();
        }
    }

    /**
     * The timer is cancelled and nulled first, so a button tap followed by onFinish, or the
     * reverse, leaves no countdown running.
     */
    private void enterGame() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Skipped when the fragment is detached or its activity is finishing. The cast requires
        // the host to be a PageContainerActivity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            KeyboardUtil.hideKeyboard(getActivity(), mView);
            ((PageContainerActivity) getActivity()).handleLoginResult(accountInfo,
                    accountInfo.getUserName(), accountInfo.getPassword(), false);
        }
    }

    /**
     * 是否显示"请截图保存账号密码"的提示
     */
    public void setShowSaveHint(boolean showSaveHint) {
        this.showSaveHint = showSaveHint;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
