/*
 * Process-wide mutable settings for update downloads, read and written directly as statics. Also
 * declares the callback type a download reports through.
 */
package com.dorvolin.sdk.util;

/**
 * 更新下载的设置：补丁模式、补丁和 apk 的服务端 MD5、下载页地址
 */
public class AppConfig {

    // 补丁模式：下载完成后校验补丁文件，否则安装下载的 apk
    public static boolean isPatchMode = false;

    public static String patchMd5 = "";

    // 服务端下发的 apk MD5，为空时不校验
    public static String apkMd5 = "";

    // apk 校验不通过时打开的下载页
    public static String DOWNLOAD_URL = "";

    public interface DownloadCallback {
        /**
         * Receives the path of the finished download.
         */
        void onSuccess(String path);

        /**
         * Receives the failure reason as text.
         */
        void onFail(String msg);

        /**
         * @param progress 下载进度，0 - 100
         */
        void onProgress(float progress);
    }
}
