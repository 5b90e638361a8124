package com.dorvolin.sdk.config;

/**
 * 平台服务器地址。BASE_URL 以 "/" 结尾，在 SDK 启动时取自配置 baseUrl（已被游戏或测试设置过时保留）
 */
public class UrlConstants {

    public static String BASE_URL = "";
}
