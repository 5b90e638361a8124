/*
 * Coordinates APK downloads by package name for the whole process through a lazily created
 * singleton. download creates a DownloadExecutor with an internal listener. That listener forwards
 * every event to the registered DownloadListeners and removes the package from the in-progress map
 * on completion, cancel or error. On completion it also checks the APK, then either records and
 * installs it or deletes and downloads it again. init reconciles stored records with the .tmp
 * progress files that DownloadWriter leaves. Install and removal notices go to AppStatusListeners,
 * and an install deletes the package's record and files.
 */
package com.dorvolin.sdk.module.download;

import android.text.TextUtils;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.download.db.DownloadDao;
import com.dorvolin.sdk.module.download.model.DownloadRecord;
import com.dorvolin.sdk.module.download.model.DownloadRequest;
import com.dorvolin.sdk.module.login.GuestAccountHelper;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PackageHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static final String TAG = "min77_DownloadManager";

    public static final int ID_MARKER = 1902536294;

    private static DownloadManager instance;
    /**
     * 正在下载中的任务
     */
    private Map<String, DownloadExecutor> downloadingTasks = new ConcurrentHashMap<String, DownloadExecutor>();
    /**
     * app安装卸载回调
     */
    private List<AppStatusListener> appStatusListeners = Collections.synchronizedList(new ArrayList<AppStatusListener>());
    /**
     * 下载进度list
     */
    private List<DownloadListener> downloadListeners = Collections.synchronizedList(new ArrayList<DownloadListener>());


    private DownloadManager() {
    }

    /**
     * Creates the shared instance lazily, taking the class lock only while it is still null.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * Reconciles on a new thread so database and file reads stay off the caller's thread; any
     * exception is printed and ends the pass.
     */
    public void init() {
        LogUtil.i(TAG, "init");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    List<DownloadRecord> downloadDataList = DownloadDao.getInstance().queryAll();
                    if (downloadDataList != null && downloadDataList.size() > 0) {
                        // 初始化时，主动同步下断点的数据状态
                        for (DownloadRecord downloadData : downloadDataList) {
                            // Only unfinished records that have a file path are checked against
                            // their progress file.
                            if (downloadData.getDownloadedLength() < downloadData.getTotalLength() && !TextUtils.isEmpty(downloadData.getFilePath())) {
                                File downloadFile = new File(downloadData.getFilePath());
                                // 从mapFile中恢复已下载大小
                                File mapFile = new File(downloadFile.getParentFile().getAbsolutePath()
                                        + File.separator + downloadFile.getName() + ".tmp");  // 进度映射文件
                                // The .tmp path is built the same way as in
                                // DownloadWriter.deleteFileAndTemp.
                                if (mapFile.exists()) {
                                    try (FileChannel fileChannel = new RandomAccessFile(mapFile, "rws").getChannel()) {
                                        // 初始化map.8Byte 读取头
                                        MappedByteBuffer headerBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, DownloadWriter.HEADER_SIZE);
                                        // The first 8 bytes hold the downloaded byte count that
                                        // DownloadWriter updates after every chunk, and it can be
                                        // ahead of the database value.
                                        long downloadedNewLength = headerBuffer.getLong(0);
                                        // The header value is accepted only if it moves progress
                                        // forward without passing the total. For example, stored
                                        // 4000, header 9000 and total 20000 sets 9000 and marks
                                        // the record paused (2) so it can resume.
                                        if (downloadedNewLength > downloadData.getDownloadedLength() && downloadedNewLength <= downloadData.getTotalLength()) {
                                            downloadData.setDownloadedLength(downloadedNewLength)
                                                    .setStatus(2);
                                            DownloadDao.getInstance().update(downloadData); // 存入数据库
                                        }
                                    }
                                }
                            } else if (downloadData.getDownloadedLength() == downloadData.getTotalLength()
                                    && downloadData.getStatus() != 4
                            ) {
                                // Records whose lengths already match are marked complete (4) if
                                // they are not already.
                                downloadData.setStatus(4);
                                DownloadDao.getInstance().update(downloadData);
                            }
                        }
                    }
                    LogUtil.debug("耗时: " + (System.currentTimeMillis() - start));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * At most one download runs per package name; a second call while one is in progress is
     * ignored.
     */
    public void download(final String packageName, String url) {
        LogUtil.i(TAG, "download packageName = " + packageName + ", downloadUrl = " + url);
        // 正在下载中，什么也不做
        if (downloadingTasks.containsKey(packageName)) {
            LogUtil.e("正在下载中，不再进行下载...");
            return;
        }

        // DownloadAsyncTask calls this listener, so every event passes through here before it
        // reaches the registered listeners.
        DownloadExecutor worker = new DownloadExecutor(new DownloadRequest(packageName, url), new DownloadListener() {
            @Override
            public void onStart(String packageName) {
                if (null != downloadListeners && downloadListeners.size() > 0) {
                    for (DownloadListener downloadListener : downloadListeners) {
                        downloadListener.onStart(packageName);
                    }
                }
            }

            @Override
            public void onUpdate(DownloadRecord record) {
                if (null != downloadListeners && downloadListeners.size() > 0) {
                    for (DownloadListener downloadListener : downloadListeners) {
                        downloadListener.onUpdate(record);
                    }
                }
            }

            @Override
            public void onComplete(DownloadRecord downloadData) {

                // Removed first so the download call below is not rejected by the in-progress
                // check.
                downloadingTasks.remove(downloadData.getPackageName());
                // Only a file that PackageHelper accepts as a complete APK is announced, recorded
                // for the guest account and passed to the installer.
                if (PackageHelper.isApkComplete(downloadData.getFilePath())) {
                    if (null != downloadListeners && downloadListeners.size() > 0) {
                        for (DownloadListener downloadListener : downloadListeners) {
                            downloadListener.onComplete(downloadData);
                        }
                    }

                    // 记录游客登录下载的apk
                    GuestAccountHelper.getInstance().recordApk(CurrentActivity.getApplication(), downloadData.getFilePath());

                    // 自动安装apk
                    PackageHelper.installApk(downloadData.getFilePath(), null);
                } else {
                    LogUtil.e("apk有损坏，重新下载...");
                    //删除记录，并重新下载
                    deleteDownloadRecord(downloadData.getPackageName());
                    // The record and file were just deleted, so this restarts the package from
                    // byte zero.
                    download(downloadData.getPackageName(), downloadData.getDownloadUrl());
                }
            }

            @Override
            public void onCancel(DownloadRecord downloadData) {
                if (null != downloadListeners && downloadListeners.size() > 0) {
                    for (DownloadListener downloadListener : downloadListeners) {
                        downloadListener.onCancel(downloadData);
                    }
                }
                // Removing the entry lets a later download call start again from the progress
                // saved by the cancel path.
                downloadingTasks.remove(downloadData.getPackageName());
            }

            @Override
            public void onError(String packageName, int errorCode, String msg) {
                if (null != downloadListeners && downloadListeners.size() > 0) {
                    for (DownloadListener downloadListener : downloadListeners) {
                        downloadListener.onError(packageName, errorCode, msg);
                    }
                }
                downloadingTasks.remove(packageName);
                // Unlike a cancel, an error deletes the record and files, so the next attempt
                // starts from zero.
                deleteDownloadRecord(packageName); // 发生错误了，删除记录。
            }
        });
        // Registered before start so that overlapping calls during startup are rejected.
        downloadingTasks.put(packageName, worker);
        worker.start();
    }

    /**
     * The entry stays in the map until the task's onCancel callback removes it.
     */
    public void cancelDownload(String packageName) {
        LogUtil.i(TAG, "cancel packageName = " + packageName);
        DownloadExecutor worker = downloadingTasks.get(packageName);
        if (worker != null) {
            worker.cancel();
        }
    }


    public void notifyAppInstalled(String pkgName) {
        LogUtil.i(TAG, "notifyAppInstalled pkgName = " + pkgName);
        // Removes the stored record and the APK file for the installed package.
        deleteDownloadRecord(pkgName); // 安装成功了，删除记录。

        if (null != appStatusListeners && appStatusListeners.size() > 0) {
            for (AppStatusListener appStatusListener : appStatusListeners) {
                appStatusListener.onAppInstalled(pkgName);
            }
        } else {
            LogUtil.e("没有注册安装监听者");
        }
    }


    /**
     * Acts only when a database row exists, and then removes the APK, its .tmp file and the row.
     */
    public void deleteDownloadRecord(String pkgName) {
        // 获取数据库记录
        DownloadRecord downloadData = DownloadDao.getInstance().queryByPackage(pkgName);
        if (null != downloadData) {
            // 删除文件
            DownloadWriter.deleteFileAndTemp(new File(downloadData.getFilePath()));
            // 删除数据库
            DownloadDao.getInstance().deleteByPackage(pkgName);
        }
    }

    public void notifyAppRemoved(String pkgName) {
        LogUtil.i(TAG, "notifyAppRemoved pkgName = " + pkgName);

        // Unlike notifyAppInstalled, a removal leaves any download record in place.
        if (null != appStatusListeners && appStatusListeners.size() > 0) {
            for (AppStatusListener appStatusListener : appStatusListeners) {
                appStatusListener.onAppRemoved(pkgName);
            }
        }
    }

    /**
     * Listeners are kept in lists, so registering the same instance twice makes it receive each
     * event twice.
     */
    public void registerAppStatusListener(AppStatusListener appStatusListener) {
        LogUtil.i(TAG, "registerAppStatusListener ");
        appStatusListeners.add(appStatusListener);
    }

    public void unregisterAppStatusListener(AppStatusListener appStatusListener) {
        LogUtil.i(TAG, "unregisterAppStatusListener ");
        appStatusListeners.remove(appStatusListener);
    }

    public void registerDownloadListener(DownloadListener downloadListener) {
        LogUtil.i(TAG, "registerDownloadListener ");
        downloadListeners.add(downloadListener);
    }

    public void unregisterDownloadListener(DownloadListener downloadListener) {
        LogUtil.i(TAG, "unregisterDownloadListener ");
        downloadListeners.remove(downloadListener);
    }

    /**
     * onStart is delivered on the main thread by DownloadExecutor. The other methods are called
     * from DownloadAsyncTask's progress, post-execute and cancel callbacks, which also run on the
     * main thread.
     */
    public interface DownloadListener {

        /**
         * 开始下载
         *
         * @param packageName 返回正在下载的包名
         */
        void onStart(String packageName);

        /**
         * 下载中，更新UI进度条什么的。
         *
         * @param downloadRecord 下载记录数据
         */
        void onUpdate(DownloadRecord downloadRecord);

        /**
         * 下载完成
         *
         * @param downloadRecord 下载完成的数据
         */
        void onComplete(DownloadRecord downloadRecord);

        /**
         * 取消下载
         *
         * @param downloadRecord 下载到停止的数据
         */
        void onCancel(DownloadRecord downloadRecord);

        /**
         * 下载错误/安装包损坏
         */
        void onError(String packageName, int errorCode, String msg);
    }

    /**
     * Receives the install and removal notices forwarded by notifyAppInstalled and
     * notifyAppRemoved.
     */
    public interface AppStatusListener {

        void onAppInstalled(String pkgName);

        void onAppRemoved(String pkgName);
    }
}
