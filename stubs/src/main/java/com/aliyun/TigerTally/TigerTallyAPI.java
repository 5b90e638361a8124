// Stand-in for the Aliyun TigerTally risk-control SDK (not served by any registry): keeps the
// account and app key it was given and signs data with HMAC-SHA256 under the app key; contacts nothing.
package com.aliyun.TigerTally;

import android.content.Context;
import android.text.TextUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TigerTallyAPI {

    public enum CollectType { DEFAULT }

    public static String account;
    public static String appKey;
    public static CollectType collectType;
    private static boolean ready;

    public static void setAccount(String account) {
        TigerTallyAPI.account = account;
    }

    /**
     * 0 when an app key is given; -1 without one.
     */
    public static int init(Context context, String appKey, CollectType type) {
        TigerTallyAPI.appKey = appKey;
        collectType = type;
        ready = !TextUtils.isEmpty(appKey);
        return ready ? 0 : -1;
    }

    /**
     * Lower-case hex HMAC-SHA256 of the data under the app key; before a successful init the SDK's
     * error text instead.
     */
    public static String vmpSign(int type, byte[] data) {
        if (!ready) {
            return "you must call init first";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
