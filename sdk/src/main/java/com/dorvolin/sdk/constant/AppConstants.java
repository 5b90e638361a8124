package com.dorvolin.sdk.constant;

/**
 * SDK 内的常量
 */
public class AppConstants {

    /**
     * 登录回复的 loginType 为此值时，还要在 DynamicLoginFragment 里用手机验证码完成第二步
     */
    public static final String DYNAMIC_LOGIN_TYPE = "dynamic";
}
