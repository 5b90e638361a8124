/*
 * Performs one blocking GET for a DownloadRecord, resuming at its downloaded length. The status,
 * body stream, length and Last-Modified header go to DownloadAsyncTask's callback before the
 * connection is closed. The body is wrapped so that interrupting the calling thread stops further
 * reads.
 */
package com.dorvolin.sdk.module.download;

import android.text.TextUtils;

import com.dorvolin.sdk.module.download.model.DownloadRecord;
import com.dorvolin.sdk.util.LogUtil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载请求：从已下载的位置断点续传（206），服务端的文件变过时（If-Range 不符）返回整个文件（200）
 */
public class DownloadHttp {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * 同步请求，在当前（后台）线程里把响应交给 callback；连接失败时按 404 回调
     */
    public static void request(DownloadRecord record, DownloadAsyncTask.ResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(record.getDownloadUrl()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The range always starts at downloadedLength. A value of 0 requests the whole file,
            // and 1048576 requests everything from that byte to the end.
            connection.setRequestProperty("Range", "bytes=" + record.getDownloadedLength() + "-");
            // Without a stored Last-Modified, no If-Range is sent and the server returns the range
            // even if the file has changed.
            if (!TextUtils.isEmpty(record.getLastModified()))
                connection.setRequestProperty("If-Range", record.getLastModified());
            int responseCode = connection.getResponseCode();
            String length = connection.getHeaderField("Content-Length");
            // This is the length of this response, not of the whole file: on a 206 it is the
            // number of remaining bytes. A missing header gives -1, and a malformed one throws
            // NumberFormatException, which the IOException catch does not handle.
            long contentLength = TextUtils.isEmpty(length) ? -1 : Long.parseLong(length.trim());
            // Status 400 and above gets a null stream. The callback must read the stream before it
            // returns, because finally disconnects right after.
            InputStream inputStream = responseCode < 400 ? new InterruptibleInputStream(connection.getInputStream()) : null;
            callback.onResponse(responseCode, inputStream, contentLength, connection.getHeaderField("Last-Modified"));
        } catch (IOException e) {
            LogUtil.e("下载请求失败：" + e.getMessage());
            // Every IO failure, including a timeout after 15 s, is reported as 404 with no stream
            // and length 0.
            callback.onResponse(404, null, 0, null);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // 与系统自带的 HttpURLConnection 一样：下载线程被中断（取消下载）后读取抛出 InterruptedIOException
    private static class InterruptibleInputStream extends FilterInputStream {

        InterruptibleInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // The check runs before each bulk read and does not clear the interrupt flag, so all
            // later reads throw too. A read already blocked on the network is not woken by the
            // interrupt.
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedIOException("interrupted");
            return super.read(b, off, len);
        }
    }
}
