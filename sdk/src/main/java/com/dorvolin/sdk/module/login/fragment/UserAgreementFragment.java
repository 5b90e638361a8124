/*
 * A consent dialog for the user agreement, with a cancel and a confirm button. Either button first
 * closes the page with goBack, then reports onDisagree or onAgree to the optional callback. The
 * callback is set through setListener, which returns the fragment so it can be chained while
 * building it.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.module.login.AgreementSpanHelper;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 用户协议弹框
 */
public class UserAgreementFragment extends BaseFragment {

    private Button cancelButton;
    private Button confirmButton;
    private TextView termView;
    private UserAgreementFragment.AgreementCallback listener;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(),"com_dorvolin_fragment_user_agreement");
    }

    @Override
    protected void initViews() {
        cancelButton = findView("btn_cancel");
        confirmButton = findView("btn_confirm");
        termView = findView("tv_term");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The agreement text with its spans is set up here, in initListeners, rather than in
        // initViews.
        AgreementSpanHelper.setAgreementText(getActivity(), termView,2, null);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public String getTitle() { return "userAgreementFragment"; }

    @Override
    public void onClick(View v) {
        // If no listener is set, the page simply closes and the choice is not reported.
        if (v == cancelButton) {
            goBack();
            if (listener != null) {
                listener.onDisagree();
            }
        } else if (v == confirmButton) {
            goBack();
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

    public UserAgreementFragment.AgreementCallback getListener() {
        return listener;
    }

    /**
     * Returns this so it can be chained, for example new
     * UserAgreementFragment().setListener(callback).
     */
    public UserAgreementFragment setListener(UserAgreementFragment.AgreementCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Exactly one of the two methods is called per button tap, after the page has been closed.
     */
    public interface AgreementCallback {
        //同意条款
        void onAgree();

        //不同意条款
        void onDisagree();
    }
}
