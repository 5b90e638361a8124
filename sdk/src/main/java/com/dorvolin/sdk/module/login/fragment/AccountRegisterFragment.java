/*
 * Registration page with two paths. A typed account and password are checked locally, then passed
 * to AccountLoginApi.register. Quick register sends empty strings so the server makes a guest
 * account. The back link's visibility is a field that must be set before the views are built.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.module.login.AccountLoginApi;
import com.dorvolin.sdk.util.PhoneUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

/**
 * 账号注册和快速注册（服务器生成游客账号）
 */
public class AccountRegisterFragment extends BaseFragment {

    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;
    private TextView quickRegisterView;
    private TextView goAccountLoginView;
    private View backView;
    /**
     * Applied only in initViews. setBackVisibility therefore has to be called before the
     * fragment's views exist; later calls do not change the view.
     */
    private int backVisibility = View.VISIBLE;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_account_register");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        accountInput = findView("et_account");
        passwordInput = findView("et_pwd");
        registerButton = findView("btn_register");
        quickRegisterView = findView("tv_quick_register");
        goAccountLoginView = findView("tv_go_account_login");
        backView = findView("tv_back");
        // This is the single place backVisibility reaches the view.
        backView.setVisibility(backVisibility);
    }

    @Override
    protected void initListeners() {
        registerButton.setOnClickListener(this);
        quickRegisterView.setOnClickListener(this);
        goAccountLoginView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "账号注册";
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // The account is checked before the password, so only the first failing rule is
            // toasted. Both are trimmed first, so " abc " is checked as "abc".
            if (!PhoneUtils.isValidAccount(getContext(), account)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_account_error"));
                return;
            }
            if (!PhoneUtils.isValidPassword(getContext(), password)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_pwd_error"));
                return;
            }
            // Reached only when both local checks pass. The request itself and its result are
            // handled by AccountLoginApi.
            AccountLoginApi.register(this, account, password);
        } else if (v == quickRegisterView) {
            // 账号密码为空即快速注册，服务器生成游客账号
            AccountLoginApi.register(this, "", "");
        } else if (v == goAccountLoginView) {
            // Swaps in a fresh login page under the account_login_tag tag.
            showFragment(new AccountLoginFragment(), "account_login_tag");
        } else if (v == backView) {
            goBack();
        }
    }

    /**
     * Must be called before the fragment is shown, because the value is read once in initViews.
     */
    public void setBackVisibility(int visibility) {
        this.backVisibility = visibility;
    }
}
