/*
 * Robolectric tests for ObbDownloader's static calls, which find expansion files and drive
 * ObbDownloaderService. Each test first resets ObbDownloader's static fields and launches
 * MainActivity. requestDownload binds and starts the service by hand, later service messages are
 * injected through the client stub's messenger, and results are read from log lines tagged
 * "Unity", "downloader" and "DownloaderService".
 */
package com.zallaria.common;

import static com.google.android.vending.expansion.downloader.DownloaderClientMarshaller.*;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static com.zenteno.pottery3D.MainActivityTest.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IStub;
import com.zallaria.barrett.ObbDownloaderService;
import com.zenteno.pottery3D.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderTest {
    /**
     * Both follow kind.versionCode.package.obb, so they assume the app's versionCode is 2.
     */
    private static final String MAIN = "main.2.com.zenteno.pottery3D.obb", PATCH = "patch.2.com.zenteno.pottery3D.obb";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zenteno.pottery3D");
    private ActivityController<MainActivity> controller;
    private Intent started;

    @Before
    public void launch() throws Exception {
        // ObbDownloader keeps its state in static fields, which outlive one test.
        for (Field field : ObbDownloader.class.getDeclaredFields()) {
            field.setAccessible(true);
            // Floats become 0, booleans false and everything else null, so every field must be
            // non-final and of one of those kinds, or set throws; this also clears
            // downloaderClientStub.
            field.set(null, field.getType() == float.class ? 0f : field.getType() == boolean.class ? false : null);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void create(String name) throws Exception {
        obbDir.mkdirs();
        // createNewFile returns false for a file that already exists, so creating one name twice
        // in a test fails here.
        assertTrue(new File(obbDir, name).createNewFile());
    }

    /** Does Android's part: runs the service that requestDownloadObbs starts and binds. */
    private void requestDownload() {
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
        // Robolectric runs no real service, so this routes bindService for this intent to the
        // built service's binder; it must come before requestDownloadObbs.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ObbDownloaderService.class),
                new ComponentName(app, ObbDownloaderService.class), service.onBind(null));
        assertTrue(ObbDownloader.requestDownloadObbs("key"));
        // Running onStartCommand by hand performs the licence check, which refuses every key and
        // stores STATE_FAILED_UNLICENSED.
        started = shadowOf(app).getNextStartedService();
        service.onStartCommand(started, 0, 1);
        // Runs the queued bind callback and messages on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends what the service would send through the client stub's messenger. */
    private void send(int what, int arg, Object obj) throws Exception {
        Field stub = ObbDownloader.class.getDeclaredField("downloaderClientStub");
        stub.setAccessible(true);
        ((IStub) stub.get(null)).getMessenger().send(Message.obtain(null, what, arg, 0, obj));
        // The client handler runs on the main looper, so the message is handled only when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The states that reached ObbDownloader, in order. */
    private static String states() {
        // A line ending in onDownloadStateChanged, one or more '=' and a number becomes that
        // number, any other line becomes empty, then whitespace collapses: "onDownloadStateChanged
        // =6", "x", "onDownloadStateChanged ==3" give "6 3".
        return logs("downloader").replaceAll("(?m)^(.*onDownloadStateChanged =+(\\d+)|.*)$", "$2").trim().replaceAll("\\s+", " ");
    }

    @Test
    public void fileNamesAndExistence() throws Exception {
        assertEquals(new File(obbDir, MAIN).getPath(), ObbDownloader.GetObbFileName(true));
        assertEquals(new File(obbDir, PATCH).getPath(), ObbDownloader.GetObbFileName(false));
        create(PATCH);
        assertFalse(ObbDownloader.IsObbExist(false));
        assertFalse(ObbDownloader.IsObbExist(true));
        create(MAIN);
        assertTrue(ObbDownloader.IsObbExist(true));
        new File(obbDir, PATCH).delete();
        // So true needs both the main and patch files, while false needs only the main file.
        assertFalse(ObbDownloader.IsObbExist(true));
        assertTrue(ObbDownloader.IsObbExist(false));
    }

    @Test
    public void noDownloadWhenMainFileIsPresent() throws Exception {
        create(MAIN);
        // startDownloadServiceIfRequired finds the main file and returns NO_DOWNLOAD_REQUIRED, so
        // nothing starts.
        assertFalse(ObbDownloader.requestDownloadObbs("key"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void requestStartsServiceAndLicenceIsRefused() {
        requestDownload();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getParcelableExtra(EXTRA_PENDING_INTENT) instanceof PendingIntent);
        // getPublicKey reads this field during the service's licence check.
        assertEquals("key", ObbDownloaderService.GooglePlay_PublicKey);
        assertTrue(logs("Unity").endsWith("DownloaderProgresser.OnDownloadProgress(0)"));
        assertEquals("" + STATE_FAILED_UNLICENSED, states());
    }

    @Test
    public void pauseBeforeConnectIsAppliedAndContinueReachesService() {
        ObbDownloader.requestPauseDownloadObbs();
        requestDownload();
        ObbDownloader.requestContinueDownloadObbs();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected "6 3 6": the early pause still reaches the service once connected, and continue
        // reruns the licence check.
        assertEquals(String.format("%d %d %1$d", STATE_FAILED_UNLICENSED, STATE_PAUSED_BY_REQUEST), states());
    }

    @Test
    public void progressIsFractionDone() throws Exception {
        requestDownload();
        DownloadProgressInfo progress = new DownloadProgressInfo();
        progress.mOverallTotal = 100;
        progress.mOverallProgress = 25;
        send(MSG_DOWNLOAD_PROGRESS, 0, progress);
        assertTrue(logs("Unity").endsWith("DownloaderProgresser.OnDownloadProgress(0.25)"));
        assertEquals(0.25f, ObbDownloader.CurrentDownloadProgress(), 0f);
        create(MAIN);
        // A download under way keeps the answer true even though the main file now exists.
        assertTrue("still in progress", ObbDownloader.requestDownloadObbs("key"));
    }

    @Test
    public void statesReachUnityAndService() throws Exception {
        requestDownload();
        send(MSG_DOWNLOAD_STATE_CHANGED, STATE_FAILED_FETCHING_URL, null);
        assertTrue(logs("Unity").endsWith("DownloaderProgresser.OnDownloadFail(network)"));
        // 7 then 6: after the fetch failure ObbDownloader asked to continue, and the licence check
        // answered 6.
        assertTrue("continued", states().endsWith(" " + STATE_FAILED_FETCHING_URL + " " + STATE_FAILED_UNLICENSED));
        send(MSG_DOWNLOAD_STATE_CHANGED, STATE_COMPLETED, null);
        assertTrue(logs("Unity").endsWith("DownloaderProgresser.OnDownloadProgress(1)"));
        assertEquals(1f, ObbDownloader.CurrentDownloadProgress(), 0f);
        send(MSG_DOWNLOAD_STATE_CHANGED, STATE_FAILED_SDCARD_FULL, null);
        assertTrue(logs("Unity").endsWith("DownloaderProgresser.OnDownloadFail(sdcard)"));

        send(MSG_DOWNLOAD_STATE_CHANGED, STATE_PAUSED_NEED_CELLULAR_PERMISSION, null);
        // The cellular-permission state sets flags 1, FLAGS_DOWNLOAD_OVER_CELLULAR, then
        // continues, giving the 6 checked below.
        assertEquals("download flags 1", logs("DownloaderService"));
        assertTrue("continued", states().endsWith(" " + STATE_FAILED_UNLICENSED));
        ObbDownloader.requestPauseDownloadObbs();
        shadowOf(Looper.getMainLooper()).idle();
        send(MSG_DOWNLOAD_STATE_CHANGED, STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, null);
        assertEquals("download flags 1\ndownload flags 1", logs("DownloaderService"));
        // After a requested pause the flags are still set, but nothing continues.
        assertTrue("not continued", states().endsWith(" " + STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION));
    }

    @Test
    public void stopDisconnectsAndStartReconnects() {
        requestDownload();
        controller.stop();
        // Stopping unbinds through the client stub; starting binds again.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        controller.start();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
