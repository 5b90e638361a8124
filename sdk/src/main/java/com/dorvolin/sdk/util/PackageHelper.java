/*
 * Wraps PackageManager and Intent calls for the SDK: it hashes signatures, installs a downloaded
 * APK, finds installed and SDK-integrated apps, and opens apps, URIs and browsers. installApk is
 * the only multi-step path. It builds a view intent for the file and, when an expected MD5 is
 * given, compares it with the file. It then either starts the installer through startIntentSafely
 * or opens AppConfig.DOWNLOAD_URL. installApk, isApkComplete and openCloudPhone take their context
 * from CurrentActivity, so that must be set first. The query methods are static synchronized and
 * so run one at a time.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.provider.SswlFileProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取安装app、判断是否安装等操作
 */
public class PackageHelper {

    /**
     * 获取指定包名应用签名的MD5值
     */
    public static String getPackageSignature(Context context, String packageName) {
        // An empty name, an unknown package and null info all return "", so callers only need to
        // test for the empty string.
        if (TextUtils.isEmpty(packageName)) {
            LogUtil.e("获取签名失败，包名为空");
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                LogUtil.e("信息为 null, 包名 = " + packageName);
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("包名没有找到...");
            return "";
        }
        if (packageInfo != null) {
            try {
                // Only the first signing certificate is hashed. A null or empty signatures array
                // throws, is caught, and the method returns "".
                Signature[] signs = packageInfo.signatures;
                Signature sign = signs[0];
                return Md5Util.md5(sign.toByteArray());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 安装apk
     */
    public static void installApk(String filepath, String md5) {
        // Completeness is only logged; the install continues even when the archive cannot be
        // parsed.
        LogUtil.d("安装的apk是否完整：" + isApkComplete(filepath));
        ParcelFileDescriptor descriptor = null;
        try {
            // This is the application context, not an activity, so the intent needs
            // FLAG_ACTIVITY_NEW_TASK to start.
            Context context = CurrentActivity.getApplication();
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkUri = SswlFileProvider.getUriForFile(context, context.getPackageName() + ".sswl.provider", new File(filepath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    apkUri = Uri.fromFile(new File(filepath));
                }
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // 服务端下发了md5时先校验文件
                if (!TextUtils.isEmpty(md5)) {
                    Log.i("apk_install", "服务端md5 = " + md5);
                    // The file is opened through the same URI the installer will receive, so the
                    // hash covers exactly what gets installed.
                    descriptor =
                            context.getContentResolver().openFileDescriptor(apkUri, "rw");
                    FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                    fileDescriptor.sync();
                    if (fileDescriptor.valid()) {
                        String fileMd5 =
                                Md5Util.md5(new FileInputStream(fileDescriptor));
                        Log.i("apk_install", "md5 = " + fileMd5);
                        // The comparison ignores case, so hex digests that differ only in letter
                        // case still match.
                        if (md5.equalsIgnoreCase(fileMd5)) {
                            startIntentSafely(context, intent);
                        } else {
                            // On a mismatch the installer is never started. The user sees a toast,
                            // and the download page opens instead.
                            ToastUtil.show(context, ResUtil.getString(context,"com_dorvolin_apk_md5_error"));
                            Uri uri = Uri.parse(AppConfig.DOWNLOAD_URL);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        }
                    } else {//正常安装apk
                        // An invalid descriptor skips the check, and the installer is started
                        // anyway.
                        startIntentSafely(context, intent);
                        Log.e("apk_install", " fileDescriptor.valid() = " + fileDescriptor.valid());
                    }
                } else {
                    Log.e("apk_install", "服务端md5没设置 ");
                    //正常安装apk
                    startIntentSafely(context, intent);
                }
        } catch (Throwable e) {
            // Any failure, such as a missing application or a provider error, is only printed, and
            // the method returns.
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(descriptor);
        }
    }

    /**
     * 只允许包含有处理intent程序的情况下进行安装
     */
    private static void startIntentSafely(Context context, Intent intent) {
        // resolveActivity returns null when no activity can handle the intent. Checking first
        // avoids an ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.show("您的设备没有安装程序，无法进行安装");
        }
    }

    // 弹出处理Apk文件的程序列表
    private static void pickApkFile(Context context, Uri apkUrl) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(apkUrl);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取接入本SDK并已安装的游戏包名列表
     */
    public synchronized static List<String> getSswlGamePackages(Context context) {
        // Lists packages that declare an activity for the action "com.dorvolin.game". A package
        // with two such activities appears twice, because nothing removes duplicates.
        Intent intent = new Intent();
        intent.setAction("com.dorvolin.game");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        List<String> packageNames = new ArrayList<String>();
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                packageNames.add(resolveInfo.activityInfo.packageName);
            }
        }
        return packageNames;
    }

    /**
     * 判断包名对应的应用是否已安装在设备上
     */
    public synchronized static boolean isPackageInstalled(Context context, String packageName) {
        // The intent carries only a package, with no action or data. The result is true whenever
        // the query returns at least one activity for that package.
        Intent intent = new Intent();
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有程序能够处理相关的uri请求，从而判断对应的功能能否使用
     */
    public synchronized static boolean canHandleUri(Context context, String uri) {
        // Returns true when at least one activity resolves a plain intent whose data is this URI.
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断设备是否支持云手机
     */
    public synchronized static boolean isCloudPhoneAvailable(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("sswl://cloud_phone"));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前安装了的非系统应用列表
     */
    public synchronized static List<String> getUserPackageNames(Context context) {
        List<String> packageNames = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo p = packageInfos.get(i);
            // Tests the FLAG_SYSTEM bit. For example, flags 0x81 contain bit 0x1, so that package
            // is left out; flags 0x80 give 0, so it is kept.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packageNames.add(p.packageName);
            }
        }
        return packageNames;
    }

    /**
     * 打开应用
     */
    public static void launchApp(Context context, String packageName) {
        LogUtil.d("打开应用 packageName:"  +  packageName);
        // Returns null when the package is not installed or has no launcher activity; in that case
        // the method returns without doing anything.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // RESET_TASK_IF_NEEDED brings an already running task for the app to the front instead of
        // stacking a new launch on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * 弹出浏览器选择列表打开网址
     */
    public static void openInBrowser(Context context, String url) {
        LogUtil.d("打开浏览器 url:"  +  url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Wrapping the intent in a chooser makes the system show the list of handlers every time,
        // even when a default browser is set.
        context.startActivity(
                Intent.createChooser(intent, "请选择浏览器"));
    }

    /**
     * 使用指定的uri跳转程序
     */
    public static void openUri(Context context, String uri) {
        LogUtil.d("打开应用 uri:" + uri);
        // startActivity throws ActivityNotFoundException if nothing handles the URI; canHandleUri
        // can be checked first.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * 打开云手机
     */
    public static void openCloudPhone(Context context) {
        String sourcePath = context.getApplicationInfo().sourceDir;
        String uri = "sswl://cloud_phone?pkgName=" + context.getPackageName() + "&sourcePath=" + sourcePath;
        openUri(CurrentActivity.getActivity(), uri);
    }

    /**
     * 获取apk包包名
     */
    public static String getApkPackageName(Context context, String sourcePath) {
        // Parses an APK file that need not be installed and returns its package name, or "" when
        // the archive cannot be parsed.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(sourcePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = sourcePath;
            appInfo.publicSourceDir = sourcePath;
            return  appInfo.packageName;
        }
        return "";
    }

    /**
     * 获取apk版本号
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Any failure, including a package that is not installed, returns 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 判断本地 apk 文件是否完整
     * @return apk 文件能否被解析
     */
    public static boolean isApkComplete(String filePath) {
        PackageManager pm = CurrentActivity.getApplication().getPackageManager();
        try {
            // A truncated or corrupt download fails to parse, so null and thrown exceptions both
            // yield false.
            return pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
