/*
 * Shows the real-name verification dialog on the game's Activity through
 * LoginFlow.runOnGameActivity. The dialog checks the name and ID number locally, sends them with
 * LoginManager.realNameVerify, and on success stores the verified age in the pending login's
 * AccountInfo and in prefs. When the dialog was opened during login, either a successful submit or
 * the close button resumes LoginFlow with the pending AccountInfo, which is taken and cleared so
 * login goes on only once.
 */
package com.dorvolin.sdk.module.antiaddction;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.LoginFlow;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.widget.dialog.BaseDialog;

/**
 * 实名认证（防沉迷）：在游戏界面上弹出实名表单
 */
public class AntiAddictionManager {

    public interface OnVerifyListener {
        void onVerified();
    }

    /**
     * Lazily created with double-checked locking; volatile makes a fully built instance visible to
     * other threads.
     */
    private static volatile AntiAddictionManager instance;

    private AntiAddictionManager() {
    }

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 表单在 activity 关闭后的游戏界面上弹出
     *
     * @param force            必须实名：没有关闭按钮
     * @param fromLogin        登录时弹出：提交成功或关闭后用 LoginFlow.pendingInfo 进入游戏
     * @param experienceRemind 是否提示未实名只能体验游戏
     * @param remindState      为 1 时（服务器要求提醒此账号）才显示体验提示
     * @param listener         实名成功的回调，可为 null
     */
    public void show(Activity activity, final boolean force, final boolean fromLogin, final boolean experienceRemind,
                     final int remindState, final OnVerifyListener listener) {
        LoginFlow.runOnGameActivity(activity.getApplication(), new LoginFlow.OnActivityReadyListener() {
            @Override
            public void onReady(Activity gameActivity) {
                // The tip is shown only when both hold: with experienceRemind true and remindState
                // 0, no tip appears.
                new RealNameDialog(gameActivity, force, fromLogin, experienceRemind && remindState == 1, listener).show();
            }
        });
    }

    /**
     * Holds its options in final fields set at construction, which initViews and bindListeners
     * then read.
     */
    private static class RealNameDialog extends BaseDialog {

        private final boolean force;
        private final boolean fromLogin;
        private final boolean showTip;
        private final OnVerifyListener listener;
        private EditText nameInput;
        private EditText idNumberInput;
        private Button submitButton;
        private View closeView;

        RealNameDialog(Activity activity, boolean force, boolean fromLogin, boolean showTip, OnVerifyListener listener) {
            super(activity);
            this.force = force;
            this.fromLogin = fromLogin;
            this.showTip = showTip;
            this.listener = listener;
        }

        @Override
        protected void initViews() {
            View contentView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayout(mActivity, "com_dorvolin_dialog_real_name"), null);
            getWindow().setContentView(contentView);
            nameInput = contentView.findViewById(ResUtil.getId(mActivity, "et_real_name"));
            idNumberInput = contentView.findViewById(ResUtil.getId(mActivity, "et_id_number"));
            submitButton = contentView.findViewById(ResUtil.getId(mActivity, "btn_submit"));
            closeView = contentView.findViewById(ResUtil.getId(mActivity, "tv_close"));
            // A forced form hides the close button, so only a successful submit dismisses it.
            closeView.setVisibility(force ? View.GONE : View.VISIBLE);
            contentView.findViewById(ResUtil.getId(mActivity, "tv_tip")).setVisibility(showTip ? View.VISIBLE : View.GONE);
            // Back key and outside touches cannot dismiss it, so only the close button or a
            // successful submit ends the dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        @Override
        protected void bindListeners() {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both inputs are trimmed first, so surrounding spaces count neither as a name
                    // nor against the ID format.
                    String name = nameInput.getText().toString().trim();
                    String idNumber = idNumberInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(mActivity, ResUtil.getString(mActivity, "com_dorvolin_toast_real_name_error"));
                        return;
                    }
                    // Accepts exactly 18 characters: 17 digits followed by a digit, X or x; for
                    // example 17 digits plus "x" passes, while 17 digits alone fails.
                    if (!idNumber.matches("\\d{17}[\\dXx]")) {
                        ToastUtil.show(mActivity, ResUtil.getString(mActivity, "com_dorvolin_toast_id_number_error"));
                        return;
                    }
                    LoginManager.getInstance().realNameVerify(mActivity, name, idNumber, new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            ToastUtil.show(mActivity, ResUtil.getString(mActivity, "com_dorvolin_toast_real_name_success"));
                            // The pending info is read while the dialog is open, before
                            // continueLogin clears it.
                            AccountInfo info = LoginFlow.pendingInfo;
                            if (fromLogin && info != null) {
                                // The age comes from the response's data field "age", and optInt
                                // yields 0 when it is absent.
                                info.setVerified(response.getData().optInt("age"));
                                PrefsUtils.saveVerifyInfo(mActivity, info.getAge(), info.getUnderage(), info.getIsVerified(), info.getRemindState());
                            }
                            // Dismiss first, then the caller's listener, then resume login, so the
                            // game's next screen is not covered by the form.
                            dismiss();
                            if (listener != null) {
                                listener.onVerified();
                            }
                            continueLogin();
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing skips verification but still resumes a login that opened the form.
                    dismiss();
                    continueLogin();
                }
            });
        }

        /**
         * 登录时弹出的表单结束后进入游戏
         */
        private void continueLogin() {
            // Does nothing when the form was not opened from login or no login is pending.
            if (fromLogin && LoginFlow.pendingInfo != null) {
                AccountInfo info = LoginFlow.pendingInfo;
                // Cleared before start, so a second call, from close or a repeated submit, finds
                // nothing and does not start login twice.
                LoginFlow.pendingInfo = null;
                LoginFlow.getInstance().start(mActivity.getApplication(), info, false);
            }
        }
    }
}
