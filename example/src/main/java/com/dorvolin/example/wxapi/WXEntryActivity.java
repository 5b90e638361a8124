/*
 * Receives WeChat's reply intent, lets an OpenSDK API built with WechatManager.sAppId dispatch it
 * to this handler, and stores the response in the shared static field WechatManager.sBaseResp. The
 * Activity finishes in onCreate and shows no UI.
 */
package com.dorvolin.example.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorvolin.sdk.thirdsdk.WechatManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns the login's answer here (<package>.wxapi.WXEntryActivity); it is kept in
 * WechatManager.sBaseResp, where the SDK's WeChat login page reads the auth code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WechatManager.sAppId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Overwrites whatever response was stored before, so only the latest reply is kept.
        WechatManager.sBaseResp = resp;
    }
}
