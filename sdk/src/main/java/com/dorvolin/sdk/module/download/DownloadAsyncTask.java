/*
 * Runs one APK download on a background thread. It works out the cache file path, loads or creates
 * the package's DownloadRecord, and returns early if a finished file is already on disk; otherwise
 * it sends the HTTP request through DownloadHttp. The response callback checks the status code,
 * resets progress when the server does not resume, saves the record and streams the body through
 * DownloadWriter, publishing that same record as progress. The callback and the writer change the
 * record's status in place, and onPostExecute uses that status to choose onError, onCancel or
 * onComplete. Cancellation goes through handleCancel instead.
 */
package com.dorvolin.sdk.module.download;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.download.db.DownloadDao;
import com.dorvolin.sdk.module.download.model.DownloadRecord;
import com.dorvolin.sdk.module.download.model.DownloadRequest;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The request is the input, and one DownloadRecord instance serves as both the progress value and
 * the result.
 */
public class DownloadAsyncTask extends AsyncTask<DownloadRequest, DownloadRecord, DownloadRecord> {

    private static final String TAG = "min77_DownloadAsyncTask";
    DownloadManager.DownloadListener listener;
    /**
     * Only a 206 reply lets writing continue after the bytes already stored; any other success
     * code restarts from zero.
     */
    private static final int PARTIAL_CONTENT_CODE = 206;    // 206 断点下载请求返回码


    public DownloadAsyncTask(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        LogUtil.i(TAG, "DownloadAsyncTask 准备下载....");
    }

    @Override
    protected DownloadRecord doInBackground(DownloadRequest... downloadRequests) {
        DownloadRecord downloadData = null;
        // Only the first request is used; any extra requests passed to execute are ignored.
        DownloadRequest downloadRequestParam = downloadRequests[0]; // (包名，下载链接)
        LogUtil.i(TAG, "DownloadAsyncTask doInBackground: downloadRequestParam = " + downloadRequestParam);
        // apk 缓存目录
        Application application = CurrentActivity.getApplication();
        // Falls back to internal cache storage when getExternalCacheDir returns null, as it does
        // when external storage is unavailable.
        String directory = application.getExternalCacheDir() == null ? application.getCacheDir().getAbsolutePath()
                : application.getExternalCacheDir().getAbsolutePath();
        // For package com.example.app this gives <cache>/sswlcom.example.app.apk, with the prefix
        // joined straight to the name; DownloadWriter keeps its .tmp progress file next to it.
        String path = directory + File.separator + "sswl" + downloadRequestParam.getPackageName() + ".apk";

        // 文件
        File file = new File(path);

        // An existing database row is reused, so its downloaded length becomes the resume offset.
        // A new record starts with zero lengths, status 1 and an empty last-modified value.
        downloadData = DownloadDao.getInstance().queryByPackage(downloadRequestParam.getPackageName());
        if (downloadData == null)
            downloadData = new DownloadRecord(downloadRequestParam.getPackageName(), downloadRequestParam.getDownloadUrl(), path, 0, 0, 1, "");
        // 已经下载完成，则返回已下载的记录
        if (downloadData.getTotalLength() > 0 && downloadData.getDownloadedLength() == downloadData.getTotalLength() &&
                !TextUtils.isEmpty(downloadData.getFilePath())) {
            // A record that claims completion is trusted only if its file still exists; otherwise
            // both lengths are zeroed and the download runs again from the start.
            if (new File(downloadData.getFilePath()).exists())
                return downloadData;
            else
                downloadData.setTotalLength(0).setDownloadedLength(0);
        }

        // 本地数据记录，传给callback更新
        final List<DownloadRecord> records = new ArrayList<>(1);
        // downloadData is reassigned above, so the anonymous callback cannot capture it; this
        // one-element list carries the same record into the callback.
        records.add(downloadData);
        // The same record object is returned at the end, so the status and lengths written into it
        // here are what onPostExecute inspects.
        DownloadHttp.request(downloadData, new ResponseCallback() {
            @Override
            public void onResponse(int responseCode, InputStream inputStream, long contentLength, String lastModified) {
                LogUtil.debug("onResponse" + " requestCode = " + responseCode + ", contentLength = " + contentLength + ", lastModified = " + lastModified);
                DownloadRecord downloadRecord = records.get(0);
                // A 405 shows a wait message and cancels the task, which sends completion to
                // onCancelled and marks the record paused rather than failed.
                if (responseCode == 405) {
                    ToastUtil.show("请求过于频繁，请稍等25分钟再试");
                    DownloadAsyncTask.this.cancel(true);
                    return;
                }
                // 请求出错或没有内容，更新状态为下载失败
                if (responseCode >= 400 || contentLength == 0) {
                    // Download Failure.
                    downloadRecord.setStatus(404);   // 下载失败的状态
                    // Any code of 400 or more, or an empty body, leaves status 404 with nothing
                    // written, which onPostExecute reports through onError.
                    return;
                }

                // 总长度大小尚未设置，则更新为已知总长度大小
                if (downloadRecord.getTotalLength() == 0)
                    downloadRecord.setTotalLength(contentLength);

                // 设置最后修改时间和status下载状态，为 1 正在下载状态
                downloadRecord.setLastModified(lastModified)
                        .setStatus(1);
                // Total length is taken from the response only while it is still unknown, so a
                // resumed request keeps the full size recorded earlier. Any code other than 206
                // means the body starts at byte zero, so the old offset, file and .tmp file are
                // discarded.
                if (responseCode != PARTIAL_CONTENT_CODE) {
                    // 不是断点下载的请求，则已下载大小归零，并删除已经下载的目标文件和map文件
                    downloadRecord.setDownloadedLength(0);
                    DownloadWriter.deleteFileAndTemp(file);
                }
                // 保存至数据库，更新状态和各种每次下载请求返回的数据
                DownloadDao.getInstance().save(downloadRecord);

                // 写入目标文件
                if (downloadRecord.getDownloadedLength() < downloadRecord.getTotalLength()) {
                    // Blocks this thread until the stream ends, the status turns 2 or 3, or
                    // writing fails. The writer leaves status 4 after a full read and 2 after a
                    // pause or error.
                    DownloadWriter.writeStream(inputStream, downloadRecord, new DownloadWriter.ProgressListener() {

                        @Override
                        public void onProgress(long downloadedLength) {
                            // Publishes the shared record itself, so the listener reads whatever
                            // lengths it holds when the update arrives on the main thread.
                            publishProgress(downloadRecord);
                        }
                    });
                } else {
                    // Nothing is written in this case and the status stays 1.
                    LogUtil.e("文件已下载的大小：" + downloadRecord.getDownloadedLength() + " 大于文件的大小： " + downloadRecord.getTotalLength());
                }
            }
        });
        return downloadData;
    }

    @Override
    protected void onProgressUpdate(DownloadRecord... progress) {
        if (null != listener)
            listener.onUpdate(progress[0]);
    }

    // 完成下载，可能状态异常还是不成功，这里再判断。
    @Override
    protected void onPostExecute(DownloadRecord downloadRecord) {
        LogUtil.w(TAG, "DownloadAsyncTask onPostExecute: " + downloadRecord);
        if (downloadRecord == null)
            return;

        // Failure is either an explicit 404 or a record still at status 1 with unequal lengths,
        // e.g. 500 of 1000 bytes; this state is not written to the database here.
        if ((downloadRecord.getStatus() == 1 && downloadRecord.getDownloadedLength() != downloadRecord.getTotalLength()) ||
                downloadRecord.getStatus() == 404) {
            // 设置下载失败的状态
            downloadRecord.setStatus(404);
            if (null != listener)
                listener.onError(downloadRecord.getPackageName(), -1, "下载出错啦");
        } else {
            // 回到主线程，更新下载状态，这里也是存入数据库哦
            DownloadDao.getInstance().update(downloadRecord);
            // Status 2 is reported through onCancel and status 4 through onComplete; any other
            // status is saved with no listener call.
            switch (downloadRecord.getStatus()) {
                case 2:
                    if (null != listener)
                        listener.onCancel(downloadRecord);
                    break;
                case 4:
                    if (null != listener)
                        listener.onComplete(downloadRecord);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onCancelled(DownloadRecord downloadRecord) {
        // Runs on the main thread after cancel(true), including the 405 path, in place of
        // onPostExecute.
        handleCancel(downloadRecord);
    }

    protected void handleCancel(DownloadRecord downloadRecord) {
        super.onCancelled();
        LogUtil.w(TAG, "DownloadAsyncTask onCancelled :" + downloadRecord);
        if (null == downloadRecord)
            return;
        // Status 2 is the same paused state the writer sets, so the stored record can later resume
        // from its downloaded length.
        downloadRecord.setStatus(2);
        DownloadDao.getInstance().update(downloadRecord);
        if (null != listener)
            listener.onCancel(downloadRecord);
    }

    /**
     * Implemented in doInBackground to receive the HTTP status, body stream, body length and
     * last-modified value.
     */
    public interface ResponseCallback {
        // responseCode>=400:下载有误
        void onResponse(int responseCode, InputStream inputStream, long contentLength, String lastModified);
    }
}
