/*
 * Reacts to DownloadManager broadcasts. When a download finishes it does one of two things: it
 * checks a downloaded patch file against AppConfig.patchMd5 and records the result through
 * PrefsUtils, or, in APK mode, it turns the downloaded file into a URI, checks its MD5 against
 * AppConfig.apkMd5 when one is set, and opens the package installer. The public installApk follows
 * the same URI-and-MD5 path for a file path the caller already has. Installer launches go through
 * launchInstaller, which falls back to a file picker when no installer resolves and then empties
 * AppConfig.apkMd5.
 */
package com.dorvolin.sdk.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorvolin.sdk.provider.SswlFileProvider;
import com.dorvolin.sdk.util.AppConfig;
import com.dorvolin.sdk.util.IoUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.Md5Util;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The branch is chosen from the static AppConfig.isPatchMode as it stands when the
        // broadcast arrives. Patch mode never reads the download id; it always checks the same
        // fixed file, whichever download completed.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //补丁模式 则验证MD5
            if(AppConfig.isPatchMode){
                verifyPatch(context);
            }
            //apk模式 则直接展示安装界面
            else{
                // Without the extra the id is -1. The query then matches no row, the cursor read
                // in installDownloadedApk throws, and its catch opens the APK picker.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                installDownloadedApk(context,downloadId);
            }
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent viewDownloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's context is not an activity, so NEW_TASK is required to start an
            // activity from here.
            viewDownloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewDownloadsIntent);
        }
    }

    //补丁模式下 验证补丁文件MD5并保存验证结果
    private void verifyPatch(Context context) {
        Log.i("dev01","处理补丁文件");

        //补丁文件路径
        File externalDir = context.getExternalFilesDir(null);
        // The expected path is <external files dir>/sswl/sswl.dex. If getExternalFilesDir returns
        // null, the File constructor uses the child path on its own.
        File file = new File(externalDir, "sswl" + File.separator + "sswl.dex");

        // When the file is absent nothing is written, so a verification flag saved earlier keeps
        // its old value.
        if (file.exists()) {
            //获取文件md5
            String fileMd5 = Md5Util.fromFile(file);
            //如果一致则保存本地
            if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(AppConfig.patchMd5)) {
                LogUtil.debug("补丁MD5验证通过");
                PrefsUtils.setPatchVerified(context,true);
            } else {//不一致则删除
                try {
                    LogUtil.debug("补丁MD5不一致删除");
                    // The result of delete is ignored, so a file that could not be removed still
                    // ends with the flag false. Only a thrown exception leaves the flag unchanged.
                    file.delete();
                    PrefsUtils.setPatchVerified(context,false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the finished download by id and makes its local URI installable. When an expected
     * MD5 is configured, it hashes the file through a content-resolver descriptor before launching
     * the installer. Any Exception, such as an empty cursor or a failed URI mapping, ends in
     * openApkPicker, and finally closes the cursor and descriptor on every path.
     */
    private static void installDownloadedApk(Context context, long downloadId) {
        Cursor cursor = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            cursor = downloadManager.query(query);
            // The result of moveToFirst is not checked. For an unknown id the getString below
            // throws, and the catch takes over.
            cursor.moveToFirst();

            String downloadedFileRealPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String filename = downloadedFileRealPath != null ? Uri.parse(downloadedFileRealPath).getPath() : "";
                fileUri = SswlFileProvider.getUriForFile(context, context.getPackageName() + ".sswl.provider", new File(filename));
                intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.parse(downloadedFileRealPath);
            }
            intentInstall.setDataAndType(fileUri, "application/vnd.android.package-archive");

            // The hash check runs only when a server MD5 is set. With an empty value the installer
            // opens at once.
            if (!TextUtils.isEmpty(AppConfig.apkMd5)) {
                parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(fileUri, "rw");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // sync forces buffered data to storage before hashing. If it fails it throws
                // SyncFailedException, an IOException, and the catch falls back to the picker.
                fileDescriptor.sync();
                if(fileDescriptor.valid()) {
                    FileInputStream fis = new FileInputStream(fileDescriptor);
                    String md5 = Md5Util.fromStream(fis);
                    Log.i("dev01","md5 = "+md5);
                    // The comparison ignores case, so an upper-case hex digest from the server
                    // matches a lower-case one.
                    if (AppConfig.apkMd5.equalsIgnoreCase(md5)) {
                        launchInstaller(context, intentInstall);
                    } else {
                        // On a mismatch no installer opens. A toast is shown and
                        // AppConfig.DOWNLOAD_URL is opened in a viewer, and apkMd5 stays set
                        // because launchInstaller is not reached.
                        ToastUtil.show(context, ResUtil.getString(context, "com_dorvolin_apk_md5_error"));
                        Uri uri = Uri.parse(AppConfig.DOWNLOAD_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else {
                    // When the descriptor is invalid, the hash check is skipped and the installer
                    // launches anyway.
                    launchInstaller(context, intentInstall);
                    Log.e("dev01"," fileDescriptor.valid() = "+fileDescriptor.valid());
                }

            } else {
                launchInstaller(context, intentInstall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openApkPicker(context);
        } finally {
            // Both resources are closed whatever branch ran, including after the picker fallback.
            IoUtil.closeStream(cursor);
            IoUtil.closeStream(parcelFileDescriptor);
        }
    }

    /**
     * Does the same URI building and MD5 check as installDownloadedApk, but for a path the caller
     * supplies. Failures here are only printed, with no picker fallback, unlike the download path.
     */
    public static void installApk(Context context,String apkFullPath){
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = SswlFileProvider.getUriForFile(context, context.getPackageName() + ".sswl.provider", new File(apkFullPath));
                intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(new File(apkFullPath));
            }
            intentInstall.setDataAndType(fileUri, "application/vnd.android.package-archive");

            if (!TextUtils.isEmpty(AppConfig.apkMd5)) {
                Log.i("dev01","服务端md5 = "+AppConfig.apkMd5);
                parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(fileUri, "rw");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                fileDescriptor.sync();
                if(fileDescriptor.valid()) {
                    FileInputStream fis = new FileInputStream(fileDescriptor);
                    String md5 = Md5Util.fromStream(fis);
                    Log.i("dev01","md5 = "+md5);
                    if (AppConfig.apkMd5.equalsIgnoreCase(md5)) {
                        launchInstaller(context, intentInstall);
                    } else {
                        ToastUtil.show(context, ResUtil.getString(context, "com_dorvolin_apk_md5_error"));
                        Uri uri = Uri.parse(AppConfig.DOWNLOAD_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }else {
                    launchInstaller(context, intentInstall);
                    Log.e("dev01"," fileDescriptor.valid() = "+fileDescriptor.valid());
                }

            } else {
                Log.e("dev01","服务端md5没设置 ");
                launchInstaller(context, intentInstall);
            }
        }catch (Throwable t){
            t.printStackTrace();
        } finally {
            IoUtil.closeStream(parcelFileDescriptor);
        }
    }
    /**
     * Starts the installer only when some activity can handle the APK view intent, and otherwise
     * opens the picker. In both cases apkMd5 is then emptied, so a later install with no new hash
     * set skips the check.
     */
    private static void launchInstaller(Context context, Intent intentInstall) {
        if (intentInstall.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intentInstall);
        } else {
            openApkPicker(context);
        }
        AppConfig.apkMd5 = "";
    }

    /**
     * Works like launchInstaller, but its fallback picker opens on the given URI instead of the
     * Downloads directory.
     */
    private static void launchInstallerOrPick(Context context, Intent intentInstall,Uri uri) {
        if (intentInstall.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intentInstall);
        } else {
            openFilePicker(context,uri);
        }
        AppConfig.apkMd5 = "";
    }

    /**
     * Opens the system page where the user lets this package install unknown apps. The settings
     * action exists from API 26.
     */
    private static void openUnknownSourcesSettings(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName()));
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingsIntent);
    }

    /**
     * Opens an openable-content chooser aimed at the app's external Downloads directory, exposed
     * through the same provider authority, so the user can pick the APK by hand.
     */
    private static void openApkPicker(Context context) {

        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(SswlFileProvider.getUriForFile(context, context.getPackageName() + ".sswl.provider", externalFilesDir));
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    private static void openFilePicker(Context context,Uri uri) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(uri);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
