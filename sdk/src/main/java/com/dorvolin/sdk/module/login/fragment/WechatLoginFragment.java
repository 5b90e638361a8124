/*
 * WeChat login page. The button clears any old result and starts WeChat authorization. The result
 * comes back through the static WechatManager.sBaseResp, which another screen fills in. onResume
 * takes a SendAuth.Resp from that field and clears it, then exchanges the code through
 * LoginManager. The login result goes to the host PageContainerActivity. The other two links
 * switch to the phone or account login page.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.thirdsdk.WechatManager;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录：拉起微信授权，回到本页时用授权码登录
 */
public class WechatLoginFragment extends BaseFragment {

    private Button wechatLoginButton;
    private TextView goPhoneLoginView;
    private TextView goAccountLoginView;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_wechat_login");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        wechatLoginButton = findView("btn_wechat_login");
        goPhoneLoginView = findView("tv_go_phone_login");
        goAccountLoginView = findView("tv_go_account_login");
    }

    @Override
    protected void initListeners() {
        wechatLoginButton.setOnClickListener(this);
        goPhoneLoginView.setOnClickListener(this);
        goAccountLoginView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "微信登录";
    }

    @Override
    public void onClick(View v) {
        if (v == wechatLoginButton) {
            // 清掉上次的授权结果，回到本页时只认这次的
            WechatManager.sBaseResp = null;
            // A false return is shown as the unavailable toast. On true, the outcome is picked up
            // later in onResume.
            if (!WechatManager.authLogin()) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_wechat_unavailable"));
            }
        } else if (v == goPhoneLoginView) {
            showFragment(new PhoneLoginFragment(), "phone_login_tag");
        } else if (v == goAccountLoginView) {
            showFragment(new AccountLoginFragment(), "account_login_tag");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 微信授权页关闭后，游戏的回调页把结果放在 WechatManager.sBaseResp
        if (!(WechatManager.sBaseResp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp resp = (SendAuth.Resp) WechatManager.sBaseResp;
        // Cleared as soon as it is read, so a later resume cannot send the same code a second
        // time.
        WechatManager.sBaseResp = null;
        // A cancelled or denied authorization, or an OK result without a code, ends with the
        // failure toast and no request.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || TextUtils.isEmpty(resp.code)) {
            ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_wechat_auth_fail"));
            return;
        }
        // The code is sent only once, and the request's errors are left to the network layer.
        LoginManager.getInstance().wechatLogin(getContext(), resp.code, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                AccountInfo accountInfo = (AccountInfo) response;
                // Unlike the dynamic login, the name and password saved here come from the server
                // response itself.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((PageContainerActivity) getActivity()).handleLoginResult(accountInfo,
                            accountInfo.getUserName(), accountInfo.getPassword(), false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
