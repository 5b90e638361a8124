/*
 * Shows an app update prompt whose body is rendered from HTML. On confirm, it downloads the
 * package behind a progress dialog and hands the saved file to DownloadReceiver.installApk. Both
 * buttons report the choice through LoginManager.reportUpdate and ignore the outcome. The dialog
 * cannot be cancelled by back or outside touch, and a forced update also hides the close button,
 * leaving the update button as the only way out. show sizes the window from the content's measured
 * size after super.show, so it relies on initViews having inflated contentView.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.receiver.DownloadReceiver;
import com.dorvolin.sdk.util.AppConfig;
import com.dorvolin.sdk.util.FileDownloader;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

public class UpdateDialog extends BaseDialog {
    private String mUrl;
    private TextView contentText;
    private Button updateButton;
    private String savePath;
    private boolean forceUpdate;
    private View closeButton;
    private String sdkId;
    private String updateContent;
    private View contentView;
    public UpdateDialog(Activity activity, String mUrl, String savePath, boolean forceUpdate, String sdkId, String updateContent) {
        super(activity);
        this.mUrl = mUrl;
        this.savePath = savePath;
        this.forceUpdate = forceUpdate;
        this.sdkId = sdkId;
        this.updateContent = updateContent;
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayout(mActivity, "com_dorvolin_dialog_version_update"), null);
        getWindow().setContentView(contentView);
        this.updateButton = contentView.findViewById(ResUtil.getId(mActivity, "btn_update"));
        this.closeButton = contentView.findViewById(ResUtil.getId(mActivity, "tv_close"));
        contentText = contentView.findViewById(ResUtil.getId(mActivity, "tv_content"));
        if (!TextUtils.isEmpty(updateContent)) {
            // From API 24 the overload with flags is used. FROM_HTML_MODE_LEGACY is 0, so the
            // combined flags equal FROM_HTML_MODE_COMPACT. A null or empty updateContent leaves
            // the layout's own text in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentText.setText(Html.fromHtml(updateContent, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentText.setText(Html.fromHtml(updateContent));
            }
        }
        if (forceUpdate) {
            this.closeButton.setVisibility(View.GONE);
        } else {
            this.closeButton.setVisibility(View.VISIBLE);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void bindListeners() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This dialog stays open during and after the download. Only the progress
                    // dialog is dismissed, on either success or failure. An exception thrown while
                    // starting the download closes this dialog instead.
                    DownloadProgressDialog progressDialog = new DownloadProgressDialog(mActivity);
                    progressDialog.show();
                    FileDownloader.download(mActivity, mUrl, savePath, new AppConfig.DownloadCallback() {
                        @Override
                        public void onSuccess(final String savePath) {
                            progressDialog.dismiss();
                            DownloadReceiver.installApk(mActivity, savePath);
                        }

                        @Override
                        public void onFail(String msg) {
                            LogUtil.error("下载失败：" + msg);
                            progressDialog.dismiss();
                            ToastUtil.show(mActivity, "下载失败：" + msg);
                        }

                        @Override
                        public void onProgress(float progress) {
                            progressDialog.updateProgress(progress);
                        }
                    });
                    // The report is sent right after the download starts, without waiting for it
                    // to finish. Both callbacks are empty, so a failed report goes unnoticed.
                    LoginManager.getInstance().reportUpdate(mActivity, sdkId, "update", new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResponse result) {

                        }

                        @Override
                        public void onFailure(int code, String message) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel report is started before the dialog is dismissed and is not awaited.
                LoginManager.getInstance().reportUpdate(mActivity, sdkId, "cancel", new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse result) {

                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        DisplayMetrics activityDisplayMetrics = mActivity.getResources().getDisplayMetrics();
        LogUtil.error("sswl", "--> activityDisplayMetrics.density = " + activityDisplayMetrics.density + " ,activityDisplayMetrics.densityDpi = " + activityDisplayMetrics.densityDpi + " activityDisplayMetrics.scaledDensity =" + activityDisplayMetrics.scaledDensity);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        //布局测量
        contentView.measure(0, 0);
        params.width = contentView.getMeasuredWidth();
        params.height = contentView.getMeasuredHeight();

        getWindow().setAttributes(params);

        LogUtil.error("sswl", "--> params.width = " + params.width + " ,params.height = " + params.height);
    }
}
