/*
 * Sets up the WeChat SDK when the config flag is on and sAppId has been set. It builds one shared
 * authorization request and a registered API handle. authLogin sends that request only after a
 * successful init and otherwise returns false without calling the SDK.
 */
package com.dorvolin.sdk.thirdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述：微信SDK管理
 */
public class WechatManager {

    /**
     * Built once in init and reused by every authLogin call, so scope and state never change
     * between requests.
     */
    public static SendAuth.Req sReq;
    public static BaseResp sBaseResp;
    private static IWXAPI mApi;
    public static String sAppId;
    private static boolean hasWechatSDK = false;

    /**
     * sAppId must be set before this call. An empty value turns hasWechatSDK back off even when
     * the config enables WeChat, and mApi then stays unset.
     */
    public static void init(Context context) {
        hasWechatSDK = ConfigUtils.isWechatEnabled(context);
        if (hasWechatSDK) {
            LogUtil.logInfo("微信SDK初始化...");
            //检测微信参数有没有配置
            if (TextUtils.isEmpty(sAppId)) {
                hasWechatSDK = false;
                LogUtil.logInfo("微信参数没有配置");
                return;
            }
            sReq = new SendAuth.Req();
            sReq.scope = "snsapi_userinfo";//用于请求用户信息
            sReq.state = "wechat_sdk_demo_sswl";
            mApi = WXAPIFactory.createWXAPI(context, sAppId, false);
            mApi.registerApp(sAppId);
        }
    }

    public static boolean authLogin() {
        if (hasWechatSDK) {
            // Returns whatever sendReq reports, so true means the request was handed to the SDK,
            // not that the user authorized.
            return mApi.sendReq(sReq);
        } else {
            return false;
        }
    }

    /**
     * 返回微信SDK是否可以使用
     */
    public static boolean hasWechatSDK(){
        return hasWechatSDK;
    }

}
