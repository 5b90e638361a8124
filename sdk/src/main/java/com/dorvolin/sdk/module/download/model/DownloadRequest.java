/*
 * An immutable pair of package name and URL. The package name is the key DownloadDao uses, so
 * requests for the same package share one record.
 */
package com.dorvolin.sdk.module.download.model;

/**
 * 一次下载请求：包名和下载链接
 */
public class DownloadRequest {

    private String packageName;
    private String downloadUrl;

    public DownloadRequest(String packageName, String downloadUrl) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "DownloadRequest{packageName=" + packageName + ", downloadUrl=" + downloadUrl + "}";
    }
}
