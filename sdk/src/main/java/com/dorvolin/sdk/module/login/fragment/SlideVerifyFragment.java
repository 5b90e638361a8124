/*
 * Shows a slide-verification widget before a login or registration request is sent. initData reads
 * userName, pwd and scene from the arguments, and initViews hands the scene to the widget. On
 * success, registerWithVerify is called when the stored scene is "nc_register_h5", otherwise
 * loginWithVerify, each with the scene string returned by the widget. Tapping the tip text reloads
 * the widget, and the back view leaves the page.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.module.login.AccountLoginApi;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.TextStyleHelper;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.widget.custom.AWSCWidget;

/**
 * 滑动验证码
 */
public class SlideVerifyFragment extends BaseFragment {
    private AWSCWidget widget;
    private View backView;
    private TextView tipView;

    private String userName;
    private String pwd;
    private String scene;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(mContext, "com_dorvolin_fragment_slide_verify");
    }

    @Override
    protected void initViews() {
        backView = findView("iv_back");
        widget = findView("awsc_widget");
        tipView = findView("tv_tip");

        // The tip is drawn in two colored parts, and its second, differently colored word invites
        // a tap that reloads the widget.
        TextStyleHelper.setMultiColorText(tipView, new int[]{Color.parseColor("#858585"),
                        Color.parseColor("#FFFF00")},
                new String[]{"滑动验证码长时间没显示，点此","刷新"});

        if (widget != null) {
            widget.setScene(scene);
            widget.setVerifyListener(new AWSCWidget.VerifyListener() {
                @Override
                public void awscVerifySucc(String scene) {
                    // The check uses the fragment's own scene field, because the callback's
                    // parameter of the same name shadows it. That parameter is what gets passed on
                    // to the request.
                    if ("nc_register_h5".equals(SlideVerifyFragment.this.scene)) {
                        //注册
                        AccountLoginApi.registerWithVerify(getActivity(),
                                userName, pwd, scene);
                    } else {
                        AccountLoginApi.loginWithVerify(getActivity(), userName, pwd, scene);
                    }
                }

                @Override
                public void awscVerifyFail(int errorCode) {
                    ToastUtil.show("验证失败：errorCode = " + errorCode);
                }
            });
        } else {
            LogUtil.e("滑动验证码控件为空");
        }
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // Without arguments, userName, pwd and scene stay null and are passed on as null.
        if (arguments != null) {
            userName = arguments.getString("userName");
            pwd = arguments.getString("pwd");
            scene = arguments.getString("scene");
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        tipView.setOnClickListener(this);
    }

    @Override
    public String getTitle() { return "滑动验证"; }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            goBack();
        } else if (v == tipView) {
            widget.reload();
        }
    }
}
