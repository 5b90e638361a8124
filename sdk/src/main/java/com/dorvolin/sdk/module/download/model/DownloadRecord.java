/*
 * Holds the mutable state of one package's download. DownloadDao persists it, and DownloadHttp
 * reads it for the resume offset and the If-Range value. Package, URL and path are fixed at
 * construction. Progress, status and Last-Modified have chaining setters, so several can be
 * changed before the same object is passed to DownloadDao.update.
 */
package com.dorvolin.sdk.module.download.model;

/**
 * 下载记录。status：1 下载中，2 已暂停，3 已停止，4 已完成，404 下载失败
 */
public class DownloadRecord {

    private String packageName;
    private String downloadUrl;
    private String filePath;
    /**
     * The bytes already downloaded; this is also where the next Range request starts.
     */
    private long downloadedLength;
    /**
     * Kept separately from downloadedLength; nothing here checks that downloaded is at most total.
     */
    private long totalLength;
    private int status;
    /**
     * The server's Last-Modified value, sent back as If-Range. Null or empty means no If-Range
     * header is sent.
     */
    private String lastModified;

    public DownloadRecord(String packageName, String downloadUrl, String filePath, long downloadedLength,
                          long totalLength, int status, String lastModified) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.downloadedLength = downloadedLength;
        this.totalLength = totalLength;
        this.status = status;
        this.lastModified = lastModified;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public DownloadRecord setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
        return this;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public DownloadRecord setTotalLength(long totalLength) {
        this.totalLength = totalLength;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public DownloadRecord setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getLastModified() {
        return lastModified;
    }

    public DownloadRecord setLastModified(String lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    @Override
    public String toString() {
        return "DownloadRecord{packageName=" + packageName + ", downloadUrl=" + downloadUrl + ", filePath=" + filePath
                + ", downloadedLength=" + downloadedLength + ", totalLength=" + totalLength + ", status=" + status
                + ", lastModified=" + lastModified + "}";
    }
}
