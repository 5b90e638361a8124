/*
 * Exercises PackageHelper against Robolectric's ShadowPackageManager, which only knows the resolve
 * infos and packages each test registers. setUp writes the three bytes "abc" as game.apk and
 * registers an installer for the view intent that installApk is expected to build. That intent
 * uses a content Uri made of the provider authority followed by the apk path, with the
 * package-archive MIME type. Tests then pop started activities off the application to see what
 * PackageHelper launched. MD5_ABC is the hex MD5 of those three bytes, so it matches both the apk
 * file and a signature built from them.
 */
package com.dorvolin.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.dorvolin.testing.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PackageHelperTest extends SdkTestCase {

    private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";
    private ShadowPackageManager pm;
    private String apk;
    private Intent install;

    @Before
    public void setUp() throws Exception {
        pm = shadowOf(app.getPackageManager());
        File file = new File(app.getFilesDir(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        apk = file.getAbsolutePath();
        // started() results are compared with filterEquals, which compares action, data and type,
        // so the Uri must be exactly the authority followed directly by the absolute path.
        install = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.dorvolin.sdk.sswl.provider" + apk), "application/vnd.android.package-archive");
        // Without a resolver for this intent, installApk treats the device as having no installer,
        // as noInstallerStartsNothing shows.
        pm.addResolveInfoForIntent(install, answer("installer"));
    }

    /**
     * A minimal ResolveInfo; launchesAndOpens relies on the activity name being packageName +
     * ".Main".
     */
    private static ResolveInfo answer(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /**
     * Each call removes one intent from the queue, so a later null means nothing more was started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signatureMd5AndInstallThroughProvider() {
        PackageInfo signed = pkg("com.other.game");
        signed.signatures = new Signature[]{new Signature("abc".getBytes())};
        pm.installPackage(signed);
        assertEquals(MD5_ABC, PackageHelper.getPackageSignature(app, "com.other.game"));
        // An unknown package gives an empty string, not null.
        assertEquals("", PackageHelper.getPackageSignature(app, "com.missing"));

        PackageHelper.installApk(apk, "");
        Intent intent = started();
        assertTrue(intent.filterEquals(install));
        // The read-Uri grant is checked because the installer has to open the content Uri.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void serverMd5IsCheckedBeforeInstalling() {
        // An upper-case server MD5 still matches, so the check ignores case.
        PackageHelper.installApk(apk, MD5_ABC.toUpperCase());
        assertTrue(started().filterEquals(install));

        AppConfig.DOWNLOAD_URL = "https://example.com/download";
        // A mismatching MD5 shows a toast and opens AppConfig.DOWNLOAD_URL instead. idle lets the
        // posted toast run, and the final null proves no install intent followed the download
        // page.
        PackageHelper.installApk(apk, "0123");
        idle();
        assertEquals("安装包校验失败，请到下载页重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse(AppConfig.DOWNLOAD_URL), started().getData());
        assertNull(started());
    }

    @Test
    public void noInstallerStartsNothing() {
        pm.removeResolveInfosForIntent(install, "installer");
        // A null MD5 skips the check, so the missing installer is the only reason nothing starts.
        PackageHelper.installApk(apk, null);
        idle();
        assertNull(started());
        assertEquals("您的设备没有安装程序，无法进行安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersFromPackageManager() {
        // Games are found through the com.dorvolin.game action. isPackageInstalled is already true
        // before com.game.one is installed further down, so it is answered by the resolver
        // registered for setPackage.
        pm.addResolveInfoForIntent(new Intent("com.dorvolin.game"), answer("com.game.one"));
        pm.addResolveInfoForIntent(new Intent().setPackage("com.game.one"), answer("com.game.one"));
        pm.addResolveInfoForIntent(new Intent().setData(Uri.parse("weixin://")), answer("wx"));
        assertEquals("[com.game.one]", PackageHelper.getSswlGamePackages(app).toString());
        assertTrue(PackageHelper.isPackageInstalled(app, "com.game.one"));
        assertFalse(PackageHelper.isPackageInstalled(app, "com.game.two"));
        assertTrue(PackageHelper.canHandleUri(app, "weixin://"));
        assertFalse(PackageHelper.canHandleUri(app, "alipays://"));
        assertFalse(PackageHelper.isCloudPhoneAvailable(app));
        pm.addResolveInfoForIntent(new Intent().setData(Uri.parse("sswl://cloud_phone")), answer("cloud"));
        assertTrue(PackageHelper.isCloudPhoneAvailable(app));

        PackageInfo versioned = pkg("com.game.one");
        versioned.versionCode = 42;
        pm.installPackage(versioned);
        assertEquals(42, PackageHelper.getVersionCode(app, "com.game.one"));
        // A missing package gives version code 0.
        assertEquals(0, PackageHelper.getVersionCode(app, "com.game.two"));
        assertTrue(PackageHelper.getUserPackageNames(app).contains("com.game.one"));

        // Until archive info is registered for the apk path, the apk counts as incomplete and has
        // no package name. Afterwards both come from the archive's applicationInfo.
        assertFalse(PackageHelper.isApkComplete(apk));
        assertEquals("", PackageHelper.getApkPackageName(app, apk));
        PackageInfo archive = new PackageInfo();
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.game.three";
        pm.setPackageArchiveInfo(apk, archive);
        assertTrue(PackageHelper.isApkComplete(apk));
        assertEquals("com.game.three", PackageHelper.getApkPackageName(app, apk));
    }

    @Test
    public void launchesAndOpens() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        pm.installPackage(pkg("com.game.one"));
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.game.one"), answer("com.game.one"));
        PackageHelper.launchApp(app, "com.game.one");
        assertEquals("com.game.one.Main", started().getComponent().getClassName());
        // A package with no launcher entry starts nothing.
        PackageHelper.launchApp(app, "com.game.missing");
        assertNull(started());

        // openInBrowser starts a chooser from the given activity, wrapping a view intent for the
        // Uri.
        PackageHelper.openInBrowser(game, "https://example.com/");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://example.com/"), target.getData());

        // The expected data carries com.dorvolin.sdk as pkgName and the app's sourceDir as
        // sourcePath.
        PackageHelper.openCloudPhone(app);
        assertEquals("sswl://cloud_phone?pkgName=com.dorvolin.sdk&sourcePath=" + app.getApplicationInfo().sourceDir,
                shadowOf(game).getNextStartedActivity().getDataString());
    }
}
