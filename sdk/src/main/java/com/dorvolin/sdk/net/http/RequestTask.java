package com.dorvolin.sdk.net.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.widget.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request as an AsyncTask: an optional loading dialog first, then HttpClient.request on a
 * pool thread. Back on the main thread it closes the dialog and turns the string into what the
 * callback receives. Empty results only toast and never reach the callback, status markers become
 * state -1010 JSON, and other bodies pass through unchanged. doRequest and handleResponse are
 * protected hooks for subclasses.
 */
public class RequestTask extends AsyncTask<String, Void, String> {

    protected static final String METHOD_POST = "POST";
    protected static final String METHOD_GET = "GET";
    protected static final String METHOD_PUT = "PUT";


    private RequestConfig request;
    private ResponseCallback callback;

    private LoadingDialog loadingDialog;
    private Context mContext;
    private boolean showLoading = true;

    private boolean showErrorToast = true;

    public RequestTask(Context context, RequestConfig request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
        mContext = context;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        if (!showLoading) {
            return;
        }
        // The dialog needs an Activity, so a null or non-Activity context shows none. A failure to
        // show it is only logged.
        if (loadingDialog == null && mContext != null && mContext instanceof Activity) {
            try {
                loadingDialog = new LoadingDialog((Activity) mContext);
                loadingDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("dev42", request.getUrl() + "显示loading异常！....");
            }
        }
    }

    @Override
    protected String doInBackground(String... data) {
        return doRequest(data);
    }

    /**
     * Ignores the execute arguments and uses the request given to the constructor.
     */
    protected String doRequest(String... data) {
        return HttpClient.request(request);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }

    protected void handleResponse(String response) {
        // The dialog is dismissed and its reference cleared only while it is still showing.
        if (loadingDialog != null && mContext != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        //如果请求失败，则弹出失败提示
        if (TextUtils.isEmpty(response)) {
            LogUtil.e("response == null");
            if (isShowErrorToast()) {
                ToastUtil.show(mContext, ResUtil.getString(mContext, "com_dorvolin_connection_fail"));
            }
            return;
        }

        // With a null callback, no status or state toast is shown either, since both branches sit
        // inside this check.
        if (callback != null) {
            if (response.contains("**responseCode**=")) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", -1010);
                    // "**responseCode**=404" splits on "=" into two parts, so index 1 is "404".
                    int code = Integer.parseInt(response.split("=")[1]);
                    json.put("code", code);
                    String msg;
                    // 405 gets a fixed wait message. Other codes append the number to a string
                    // resource.
                    if (code == 405) {
                        msg = "您的操作过于频繁，请等待25分钟后再试（错误码：" + code + "）";
                    } else {
                        msg = ResUtil.getString(mContext, "com_dorvolin_toast_request_exception") + code;
                    }
                    json.put("msg", msg);
                    if (isShowErrorToast()) {
                        ToastUtil.show(mContext, msg);
                    }
                    callback.onResponse(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing state reads as -1, so any body without state 1 toasts its msg, yet
                    // the callback still receives the raw body.
                    if (1 != json.optInt("state", -1)) {
                        if (isShowErrorToast()) {
                            ToastUtil.show(mContext, json.optString("msg", ""));
                        }
                    }
                    callback.onResponse(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A 200 body that is not JSON fails like a non-200 status: state -1010, code 200.
                    handleResponse("**responseCode**=200");
                }
            }
        }
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    public boolean isShowErrorToast() {
        return showErrorToast;
    }
}
