/*
 * Exercises DownloadManager end to end under Robolectric. A local FileServer serves APK bytes and
 * honours Range and If-Range, while a registered listener turns each callback into a string in
 * events, which tests poll with waitFor. After each step the tests check the DownloadDao record
 * and the .tmp progress file beside the APK. The cases cover fresh downloads, pause and resume,
 * damaged files, server errors, startup recovery and install events, then the broadcast receiver's
 * MD5 checks and the UpdateDialog flow. The AppConfig statics are reset before every test because
 * they outlive each test.
 */
package com.dorvolin.sdk.module.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dorvolin.sdk.module.download.db.DownloadDao;
import com.dorvolin.sdk.module.download.model.DownloadRecord;
import com.dorvolin.sdk.module.login.GuestAccountHelper;
import com.dorvolin.sdk.util.AppConfig;
import com.dorvolin.sdk.util.Md5Util;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.widget.dialog.UpdateDialog;
import com.dorvolin.testing.SdkTestCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class DownloadTest extends SdkTestCase {

    private static final String PKG = "com.game.two";
    private static final String LAST_MODIFIED = "Wed, 01 Jan 2025 00:00:00 GMT";
    private final List<String> events = new ArrayList<>();
    private FileServer files;
    private byte[] apk;
    private File apkFile;
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        // These build-output bytes serve as the APK body. Unlike the text body in the damaged-file
        // test, the manager accepts them as a complete download.
        apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        files = new FileServer();
        // Mirrors where the manager saves the package: the external cache dir, or the internal
        // cache dir when there is none.
        apkFile = new File(app.getExternalCacheDir() == null ? app.getCacheDir() : app.getExternalCacheDir(), "sswl" + PKG + ".apk");
        AppConfig.isPatchMode = false;
        AppConfig.apkMd5 = AppConfig.patchMd5 = AppConfig.DOWNLOAD_URL = "";
        // Registers an activity that accepts ACTION_VIEW for the APK MIME type, so the install
        // intent resolves and is recorded as a started activity.
        ComponentName installer = new ComponentName("com.android.installer", "Install");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        manager = DownloadManager.getInstance();
        manager.registerDownloadListener(new DownloadManager.DownloadListener() {
            @Override public void onStart(String packageName) { events.add("start"); }
            @Override public void onUpdate(DownloadRecord record) { events.add("update " + record.getDownloadedLength()); }
            @Override public void onComplete(DownloadRecord record) { events.add("complete"); }
            @Override public void onCancel(DownloadRecord record) { events.add("cancel"); }
            @Override public void onError(String packageName, int errorCode, String msg) { events.add("error"); }
        });
    }

    @After
    public void stopFiles() {
        files.http.stop(0);
    }

    private void downloadUntil(String event) {
        manager.download(PKG, files.url);
        waitFor(event, () -> events.contains(event));
    }

    private void seed() throws IOException {
        apkFile.getParentFile().mkdirs();
        // Leaves a paused partial download: 10 bytes on disk and a record of 10 of apk.length
        // bytes with the server's Last-Modified. The next request then resumes with Range and
        // If-Range.
        Files.write(apkFile.toPath(), new byte[10]);
        DownloadDao.getInstance().save(new DownloadRecord(PKG, files.url, apkFile.getPath(), 10, apk.length, 2, LAST_MODIFIED));
    }

    private static long savedLength(File tmp) {
        try (RandomAccessFile in = new RandomAccessFile(tmp, "r")) {
            // The first eight bytes of the .tmp file hold the saved length as a long. A shorter or
            // unreadable file gives -1, so waitFor keeps polling; writeLong(600) reads back as
            // 600.
            return in.length() < 8 ? -1 : in.readLong();
        } catch (IOException e) {
            return -1;
        }
    }

    @Test
    public void downloadKeepsRecordTellsListenersRecordsGuestAndInstalls() throws Exception {
        files.bodies.add(apk);
        GuestAccountHelper.getInstance().saveGuestAccount(app, "guest7", "pw7", "77");
        // download is called here and again inside downloadUntil, yet the server logs only one
        // request. A second download of the same package while one is running therefore starts no
        // new fetch.
        manager.download(PKG, files.url);
        downloadUntil("complete");
        assertEquals("start", events.get(0));
        assertEquals(Arrays.asList("update " + apk.length, "complete"), events.subList(events.size() - 2, events.size()));
        assertEquals(Collections.singletonList("bytes=0- null 200"), files.requests);
        DownloadRecord record = DownloadDao.getInstance().queryByPackage(PKG);
        assertEquals(4, record.getStatus());
        assertEquals(apk.length, record.getDownloadedLength());
        // ISO_8859_1 maps each byte to one char, so searching for the guest lines works on binary
        // APK data.
        assertTrue(new String(Files.readAllBytes(apkFile.toPath()), StandardCharsets.ISO_8859_1).contains("guest7\npw7\n77\n"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apkFile.getPath(), install.getData().getPath());
    }

    @Test
    public void cancelPausesAndDownloadResumesWithRange() throws Exception {
        files.bodies.add(apk);
        int half = apk.length / 2;
        // The server sends the first half, flushes, and blocks on the latch, so the cancel lands
        // mid-download. With a 1000-byte body, half is 500 and the .tmp file must first report
        // 500.
        files.holdAt = half;
        files.hold = new CountDownLatch(1);
        manager.download(PKG, files.url);
        File tmp = new File(apkFile.getPath() + ".tmp");
        waitFor("half written", () -> savedLength(tmp) == half);
        manager.cancelDownload(PKG);
        // Releasing the latch lets the blocked server thread finish. The client may read past half
        // before the cancel takes effect, which is why saved may exceed half.
        files.hold.countDown();
        waitFor("cancel", () -> events.contains("cancel"));
        DownloadRecord paused = DownloadDao.getInstance().queryByPackage(PKG);
        long saved = paused.getDownloadedLength();
        assertEquals(2, paused.getStatus());
        assertTrue(saved >= half && saved < apk.length);
        assertEquals(saved, savedLength(tmp));

        files.hold = null;
        downloadUntil("complete");
        // The resume asks for bytes=saved- with If-Range set to the stored Last-Modified, and the
        // server answers 206.
        assertEquals("bytes=" + saved + "- " + LAST_MODIFIED + " 206", files.requests.get(1));
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        assertFalse(tmp.exists());
    }

    @Test
    public void damagedApkIsDeletedAndFetchedAgain() throws Exception {
        // The first request gets a body that is not an APK. The manager deletes it and fetches
        // again from byte 0, and the second request gets the real APK.
        files.bodies.add("not an apk".getBytes());
        files.bodies.add(apk);
        downloadUntil("complete");
        assertEquals(Arrays.asList("bytes=0- null 200", "bytes=0- null 200"), files.requests);
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void tooFrequentShowsWaitToastAndErrorDeletesRecord() throws Exception {
        files.bodies.add(apk);
        seed();
        // A 405 makes the manager cancel, show the wait toast and keep the paused record. A later
        // 500 reports an error and removes both the record and the file, even though that request
        // still resumed from byte 10.
        files.status = 405;
        downloadUntil("cancel");
        assertEquals("请求过于频繁，请稍等25分钟再试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DownloadDao.getInstance().queryByPackage(PKG).getStatus());

        files.status = 500;
        downloadUntil("error");
        assertEquals("bytes=10- " + LAST_MODIFIED + " 500", files.requests.get(1));
        assertNull(DownloadDao.getInstance().queryByPackage(PKG));
        assertFalse(apkFile.exists());
    }

    @Test
    public void initTakesProgressFromTmpFiles() throws Exception {
        DownloadDao dao = DownloadDao.getInstance();
        seed();
        // Both lengths of this record are 5. Init moves it to status 4, and waiting for that shows
        // that init's background pass has run.
        dao.save(new DownloadRecord("com.game.done", files.url, apkFile.getPath() + "2", 5, 5, 1, ""));
        try (RandomAccessFile tmp = new RandomAccessFile(apkFile.getPath() + ".tmp", "rw")) {
            // The .tmp progress says 600 bytes while the record says 10, so init must take 600
            // from the file.
            tmp.writeLong(600);
        }
        manager.init();
        waitFor("records updated", () -> dao.queryByPackage("com.game.done").getStatus() == 4);
        DownloadRecord record = dao.queryByPackage(PKG);
        assertEquals(600, record.getDownloadedLength());
        assertEquals(2, record.getStatus());
    }

    @Test
    public void initSurvivesTmpFileItCannotOpen() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on init's background threads reach the default handler, so it is swapped for one
        // that collects them and restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            seed();
            // A directory sits where the .tmp file should be, so opening it fails.
            new File(apkFile.getPath() + ".tmp").mkdirs();
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            manager.init();
            // Threads that did not exist before init are joined for up to five seconds each, so
            // their crashes are collected before the assertion.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t)) t.join(5000);
            }
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void installAndRemovalAreHeardAndInstallDeletesRecord() throws Exception {
        List<String> heard = new ArrayList<>();
        manager.registerAppStatusListener(new DownloadManager.AppStatusListener() {
            @Override public void onAppInstalled(String pkgName) { heard.add("installed " + pkgName); }
            @Override public void onAppRemoved(String pkgName) { heard.add("removed " + pkgName); }
        });
        seed();
        manager.notifyAppInstalled(PKG);
        manager.notifyAppRemoved(PKG);
        assertEquals(Arrays.asList("installed " + PKG, "removed " + PKG), heard);
        assertNull(DownloadDao.getInstance().queryByPackage(PKG));
        assertFalse(apkFile.exists());
    }

    @Test
    public void receiverChecksPatchMd5() throws Exception {
        AppConfig.isPatchMode = true;
        File patch = new File(app.getExternalFilesDir(null), "sswl/sswl.dex");
        patch.getParentFile().mkdirs();
        Files.write(patch.toPath(), "patch".getBytes());
        // With a matching MD5 the receiver marks the patch verified and keeps it. With 0 it writes
        // false, read here with a default of true, and deletes the patch.
        AppConfig.patchMd5 = Md5Util.md5("patch".getBytes());
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertTrue(PrefsUtils.getPrefs(app).getBoolean("patch_verified", false));
        assertTrue(patch.exists());

        AppConfig.patchMd5 = "0";
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertFalse(PrefsUtils.getPrefs(app).getBoolean("patch_verified", true));
        assertFalse(patch.exists());
    }

    @Test
    public void receiverChecksApkMd5AndOpensDownloadsOnClick() throws Exception {
        apkFile.getParentFile().mkdirs();
        Files.write(apkFile.toPath(), apk);
        android.app.DownloadManager system = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The download is enqueued only to get an id whose destination is apkFile, which the
        // completion broadcast carries.
        long id = system.enqueue(new android.app.DownloadManager.Request(Uri.parse(files.url)).setDestinationUri(Uri.fromFile(apkFile)));
        Intent done = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id);
        AppConfig.apkMd5 = Md5Util.md5(apk);
        app.sendBroadcast(done);
        idle();
        assertEquals(apkFile.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

        AppConfig.apkMd5 = "0";
        // On an MD5 mismatch the receiver shows the error toast and opens DOWNLOAD_URL instead of
        // installing.
        AppConfig.DOWNLOAD_URL = "http://127.0.0.1/download";
        app.sendBroadcast(done);
        idle();
        assertEquals(ResUtil.getString(app, "com_dorvolin_apk_md5_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse(AppConfig.DOWNLOAD_URL), shadowOf(app).getNextStartedActivity().getData());

        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        assertEquals(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void updateDialogDownloadsWithProgressOrClosesWithCancel() throws Exception {
        files.bodies.add(apk);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String savePath = new File(app.getCacheDir(), "update.apk").getPath();
        UpdateDialog update = new UpdateDialog(game, files.url, savePath, false, "sdk9", "<b>New</b> maps");
        update.show();
        // The content arrives as HTML and is shown with the markup removed.
        assertEquals("New maps", ((TextView) update.findViewById(ResUtil.getId(app, "tv_content"))).getText().toString());
        update.findViewById(ResUtil.getId(app, "btn_update")).performClick();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The download runs off the main thread, and the installer intent signals that it
        // finished. By then the progress shows 100% and the progress dialog is closed.
        waitFor("installer", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(savePath, shadowOf(game).getNextStartedActivity().getData().getPath());
        assertEquals("100%", ((TextView) progress.findViewById(ResUtil.getId(app, "tv_progress"))).getText().toString());
        assertFalse(progress.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(savePath)));

        update.findViewById(ResUtil.getId(app, "tv_close")).performClick();
        assertFalse(update.isShowing());
        // Update and close each send an update report asynchronously, in that order.
        waitFor("reports", () -> server.getRequests("sdk/update_report").size() == 2);
        assertEquals("update", server.getRequests("sdk/update_report").get(0).params.get("action"));
        assertEquals("cancel", server.getRequests("sdk/update_report").get(1).params.get("action"));

        UpdateDialog forced = new UpdateDialog(game, files.url, savePath, true, "sdk9", "");
        forced.show();
        // A forced dialog hides the close button. A 500 then closes the progress dialog and shows
        // the HTTP status in a toast.
        assertEquals(View.GONE, forced.findViewById(ResUtil.getId(app, "tv_close")).getVisibility());
        files.status = 500;
        forced.findViewById(ResUtil.getId(app, "btn_update")).performClick();
        android.app.Dialog failing = ShadowDialog.getLatestDialog();
        waitFor("failure", () -> !failing.isShowing());
        assertEquals("下载失败：HTTP 500", ShadowToast.getTextOfLatestToast());
    }

    /** Serves bodies.get(n) to the n-th request (the last one after), with Range / If-Range. */
    private static class FileServer {
        /**
         * bodies holds one body per request index. requests logs each request as its range,
         * If-Range and status code, which tests read to check the resume headers.
         */
        final List<byte[]> bodies = new ArrayList<>();
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        /**
         * A nonzero status replaces the normal reply code. holdAt and hold make the server pause
         * mid-body until the latch is released.
         */
        volatile int status;
        volatile int holdAt;
        volatile CountDownLatch hold;
        final HttpServer http;
        final String url;

        FileServer() throws IOException {
            // Port 0 picks a free port, which is read back to build url.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::serve);
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort() + "/game.apk";
        }

        private void serve(HttpExchange ex) throws IOException {
            String range = ex.getRequestHeaders().getFirst("Range");
            String ifRange = ex.getRequestHeaders().getFirst("If-Range");
            // The body is chosen before this request is logged, so the first request gets
            // bodies[0] and any request beyond the list reuses the last body.
            byte[] body = bodies.get(Math.min(requests.size(), bodies.size() - 1));
            // Range is honoured only when If-Range is absent or matches LAST_MODIFIED, and a
            // mismatched If-Range serves the whole body. The digits are pulled out, so bytes=10-
            // gives 10 and bytes=0- gives 0.
            int from = range != null && (ifRange == null || ifRange.equals(LAST_MODIFIED)) ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // Starting at 0 answers 200 even when a Range header is sent; any later start gives
            // 206.
            int code = status != 0 ? status : from > 0 ? 206 : 200;
            requests.add(range + " " + ifRange + " " + code);
            ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
            if (code >= 400) {
                // Error replies carry headers only; -1 means no body.
                ex.sendResponseHeaders(code, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // For a start of 500 in a 1000-byte body, Content-Range reads bytes 500-999/1000 and
            // 500 bytes follow.
            ex.sendResponseHeaders(code, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                if (hold != null) {
                    out.write(body, from, holdAt - from);
                    // Flushing pushes the first part to the client so it can save progress while
                    // the server waits.
                    out.flush();
                    hold.await();
                    from = holdAt;
                }
                out.write(body, from, body.length - from);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupted wait is wrapped in
                // one.
                throw new IOException(e);
            }
        }
    }
}
