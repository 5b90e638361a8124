/*
 * Downloads one URL to a file on a new background thread per call and reports every outcome to an
 * AppConfig.DownloadCallback on the activity's UI thread. download opens the connection, rejects
 * any response other than 200, streams the body into savePath while posting whole-percent
 * progress, then posts onSuccess. postFail carries both HTTP errors and exceptions. The finally
 * block releases the streams and the connection through IoUtil.closeStream whatever the outcome.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台线程下载文件到指定路径，进度和结果回到主线程
 */
public class FileDownloader {

    /**
     * Fifteen seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    public static void download(final Activity activity, final String url, final String savePath, final AppConfig.DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // getResponseCode performs the request; a 404, for example, ends here with
                    // onFail("HTTP 404") before any file is opened.
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        postFail(activity, callback, "HTTP " + responseCode);
                        return;
                    }
                    String length = connection.getHeaderField("Content-Length");
                    // Without a Content-Length header totalLength is -1 and no progress is posted,
                    // though the download still completes; a malformed header throws and is
                    // reported through onFail.
                    long totalLength = TextUtils.isEmpty(length) ? -1 : Long.parseLong(length.trim());
                    File file = new File(savePath);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists())
                        parent.mkdirs();
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    // Starting at -1 makes the first chunk always report. With 1,000,000 bytes in
                    // total, the first 8192-byte read gives 0.8192, whose integer part 0 differs
                    // from -1, and the next callback waits until progress reaches 1.
                    int lastPercent = -1;
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                        downloaded += read;
                        if (totalLength > 0) {
                            final float progress = downloaded * 100f / totalLength;
                            // 每个百分点回调一次
                            if ((int) progress != lastPercent) {
                                lastPercent = (int) progress;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    outputStream.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(savePath);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getMessage() may be null, so onFail can receive a null message.
                    postFail(activity, callback, e.getMessage());
                } finally {
                    IoUtil.closeStream(inputStream);
                    IoUtil.closeStream(outputStream);
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }

    private static void postFail(Activity activity, final AppConfig.DownloadCallback callback, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(msg);
            }
        });
    }
}
