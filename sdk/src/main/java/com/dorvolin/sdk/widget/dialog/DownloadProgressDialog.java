/*
 * Shows download progress in a bar and a percentage label; setCancelable(false) also blocks the
 * back key, so only the caller's dismiss closes it.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvolin.sdk.util.ResUtil;

/**
 * 更新包下载中的进度对话框，下载完成前不能关闭
 */
public class DownloadProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView progressText;

    public DownloadProgressDialog(Activity activity) {
        super(activity, ResUtil.getStyle(activity, "com_dorvolin_dim_enable_dialog_style"));
        setContentView(ResUtil.getLayout(activity, "com_dorvolin_dialog_download_progress"));
        progressBar = findViewById(ResUtil.getId(activity, "pb_download"));
        progressText = findViewById(ResUtil.getId(activity, "tv_progress"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * @param progress 下载进度，0 - 100
     */
    public void updateProgress(float progress) {
        // The cast truncates, so 99.7 shows as 99% and the bar reaches 100 only when progress is
        // exactly 100.
        progressBar.setProgress((int) progress);
        progressText.setText((int) progress + "%");
    }
}
