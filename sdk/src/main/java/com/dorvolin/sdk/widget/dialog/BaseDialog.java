/*
 * Gives subclasses a fixed creation order in onCreate and keeps the owning activity in mActivity.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * 对话框基类：创建时先 initViews（设置内容），再 bindListeners
 */
public abstract class BaseDialog extends Dialog {

    protected Activity mActivity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any content is set, which is why this
        // call comes before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        bindListeners();
    }

    protected abstract void initViews();

    protected abstract void bindListeners();
}
