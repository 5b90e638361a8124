/*
 * A DialogFragment that hosts a pooled X5WebView in an inflated layout with loading and failure
 * views, and shows the page given in its arguments. onCreateDialog wires the page callbacks, the
 * JavaScript close bridge and the back key, loads the URL, then sizes and places the window from
 * the width, height, gravity and anim_id arguments. onDismiss returns the WebView to
 * X5WebViewFactory and then notifies the OnDismissListener. The arguments bundle must be set
 * before the dialog is created.
 */
package com.dorvolin.sdk.widget.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dorvolin.sdk.callback.WebViewCallback;
import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.web.WebBridge;
import com.dorvolin.sdk.widget.x5.X5WebView;
import com.dorvolin.sdk.widget.x5.X5WebViewFactory;

/**
 * 全面屏上显示用户中心页面的对话框。参数：width、height、gravity、anim_id（窗口动画样式）、url
 */
public class ContentDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener mOnDismissListener;
    /**
     * Taken from X5WebViewFactory in onCreateDialog, given back in onDismiss, and null after that.
     */
    private X5WebView mWebView;

    public void setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        final ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "com_dorvolin_float_webview"), null);
        LinearLayout webViewContainer = layout.findViewById(ResUtil.getId(activity, "ll_wv"));
        final View loadingView = layout.findViewById(ResUtil.getId(activity, "iv_loading"));
        final View loadFailedView = layout.findViewById(ResUtil.getId(activity, "ll_failure"));
        // The gray background shows while the first page loads and is cleared in onPageFinished.
        layout.setBackgroundResource(ResUtil.getColorId(activity, "com_dorvolin_color_gray_bg"));

        mWebView = X5WebViewFactory.obtain(activity);
        webViewContainer.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        mWebView.setCallback(new WebViewCallback() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failure view covers the page until the next onPageStarted hides it; tapping
                // it reloads the page.
                loadFailedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailedView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page hides the loading view and clears the background;
                // later pages find the view already gone.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    layout.setBackground(null);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // 页面调用关闭时在主线程关掉对话框
        mWebView.setOnCloseListener(new WebBridge.OnCloseListener() {
            @Override
            public void onClose(boolean canRestore) {
                // close arrives on the JavaScript thread, so the dismissal is posted to the main
                // thread; dismissAllowingStateLoss also works after the activity has saved its
                // state.
                CurrentActivity.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                });
            }
        });
        mWebView.loadUrl(args.getString("url"));

        dialog.setContentView(layout);
        // 返回键交给页面自己的 android_back()
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mWebView.loadUrl("javascript:android_back()");
                    }
                    // Both the down and the up event of the back key are consumed, so back never
                    // closes the dialog, and android_back() runs once per press, on the up event.
                    return true;
                }
                return false;
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = args.getInt("width");
        params.height = args.getInt("height");
        params.gravity = args.getInt("gravity");
        // anim_id is a style resource id whose window animations are used when the dialog enters
        // and exits.
        params.windowAnimations = args.getInt("anim_id");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 窗口可以铺到刘海区域
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mWebView != null) {
            // The field is cleared after recycling, so a second onDismiss does not recycle the
            // same view again.
            X5WebViewFactory.recycle(mWebView);
            mWebView = null;
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }
}
