/*
 * Holds the platform server's base address and the relative request paths that are appended to it.
 * BASE_URL is a mutable static that starts empty, and a value already set before SDK startup is
 * kept. Every path is a constant without a leading slash, grouped by area: platform, user, pay,
 * user center, live and event log.
 */
package com.dorvolin.sdk.config;

/**
 * 平台服务器地址。BASE_URL 以 "/" 结尾，在 SDK 启动时取自配置 baseUrl（已被游戏或测试设置过时保留）
 */
public class UrlConstants {

    /**
     * Because the base ends with "/", BASE_URL + LOGIN gives "<base>/user/login" with no doubled
     * or missing slash.
     */
    public static String BASE_URL = "";

    // 以下路径拼在 BASE_URL 后

    // SDK 启动时取平台开关
    public static final String PLATFORM_SWITCH = "sdk/switch";
    // 附加渠道的渠道信息
    public static final String CHANNEL_INFO = "sdk/channel_info";
    // 更新弹窗的点击上报
    public static final String REPORT_UPDATE = "sdk/update_report";

    // 账号密码登录
    public static final String LOGIN = "user/login";
    // 账号注册（账号为空时是游客快速注册）
    public static final String REGISTER = "user/register";
    // 用保存的会话 token 登录
    public static final String TOKEN_LOGIN = "user/token_login";
    // 一键登录（运营商 token）
    public static final String ONE_KEY_LOGIN = "user/onekey_login";
    // 手机号 + 验证码登录
    public static final String PHONE_LOGIN = "user/phone_login";
    // 发送短信验证码
    public static final String SEND_VERCODE = "user/send_vercode";
    // 用验证码重置密码
    public static final String RESET_PWD = "user/reset_pwd";
    // 微信授权码登录
    public static final String WECHAT_LOGIN = "user/wechat_login";
    // 实名认证
    public static final String REAL_NAME = "user/real_name";
    // 在线客服
    public static final String SERVICE_INFO = "user/service_info";
    // 渠道登录的二次校验
    public static final String VERIFY_LOGIN = "user/verify_login";
    // 渠道登录找不到账号
    public static final String LOGIN_NOT_FOUND = "user/login_not_found";

    // 下单、查单、通知到账
    public static final String CREATE_ORDER = "pay/create_order";
    public static final String QUERY_ORDER = "pay/query_order";
    /**
     * Reached the same way as the others, BASE_URL + "pay/notify_order".
     */
    public static final String NOTIFY_ORDER = "pay/notify_order";

    // 用户中心：悬浮球气泡、未读消息数
    public static final String BUBBLE = "user_center/bubble";
    public static final String UNREAD_COUNT = "user_center/unread_count";

    // 直播：直播信息、直播预告、心跳
    public static final String LIVE_INFO = "live/info";
    public static final String LIVE_NOTICE = "live/notice";
    public static final String LIVE_HEARTBEAT = "live/heartbeat";

    // 事件日志
    public static final String EVENT_LOG = "log/event";
}
