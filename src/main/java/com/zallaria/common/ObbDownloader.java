/*
 * Manages download of the app's Google Play expansion (OBB) files and reports progress and
 * failures to a Unity object named DownloaderProgresser. requestDownloadObbs starts the download
 * service when files are missing and connects a client stub to the current activity. The service
 * then calls back through that activity into onServiceConnected, onDownloadProgress and
 * onDownloadStateChanged. State lives in static fields shared across calls: the service proxy, the
 * client stub, the last progress fraction and a pause flag. Activity lifecycle hooks connect and
 * disconnect the stub, while IsObbExist and GetObbFileName locate the files on disk.
 */
package com.zallaria.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.zallaria.barrett.ObbDownloaderService;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ObbDownloader
{
    private static Context GetContext()
    {
        // Every method that needs a context relies on Unity having a current activity at the time
        // of the call.
        return UnityPlayer.currentActivity;
    }

    /**
     * Null until onServiceConnected runs; the pause and continue requests skip the remote call
     * while it is null.
     */
    private static IDownloaderService remoteService;
    private static IStub downloaderClientStub;
    /**
     * Fraction from 0 to 1, set by progress callbacks and forced to 1 on completion; it is never
     * reset by a new request.
     */
    private static float downloadProgress;
    /**
     * Kept even while the service is unbound, so a pause requested early is replayed once the
     * service connects.
     */
    private static boolean isDownloadPause;

    public static boolean requestDownloadObbs(String key)
    {
        Context context = GetContext();
        // The pending intent relaunches the same activity class and is handed to the download
        // service together with the class to start.
        Intent launchIntent = new Intent(context, context.getClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        // The key is stored on the service class before the service is started, so it is in place
        // when the service runs.
        ObbDownloaderService.GooglePlay_PublicKey = key;

        LogPrint("requestDownloadObbs ===== 111111111111111111111");
        // Defaults to no-download-required, so if the package lookup throws, control falls into
        // the else branch below.
        int startResult = DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        try {
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
                ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LogPrint("requestDownloadObbs ===== 22222222222222222222222       " + startResult);

        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            // The current activity receives the downloader client callbacks
            if (downloaderClientStub != null) {
                // An earlier stub is disconnected before being replaced, so two stubs are never
                // left connected to the same context.
                downloaderClientStub.disconnect(context);
            }
            // The cast requires the current activity to implement IDownloaderClient, as
            // UnityPlayerActivity does; any other activity would throw ClassCastException here.
            downloaderClientStub = DownloaderClientMarshaller.CreateStub((IDownloaderClient) context, ObbDownloaderService.class);
            downloaderClientStub.connect(context);
            LogPrint("requestDownloadObbs ===== 333333333333333333333333333    " + startResult);
            return true;
        }
        else
        {
            LogPrint("requestDownloadObbs ===== 444444444444444444444444444");
            // A download started earlier is still in progress
            if (downloaderClientStub != null && downloadProgress < 1)
            {
                return true;
            }
            return false;
        }
    }

    public static void requestPauseDownloadObbs() {
        // The flag is set before the remote call so it still takes effect when remoteService is
        // null.
        isDownloadPause = true;
        if (remoteService != null) {
            remoteService.requestPauseDownload();
        }
    }

    public static void requestContinueDownloadObbs() {
        isDownloadPause = false;
        if (remoteService != null) {
            remoteService.requestContinueDownload();
        }
    }

    // Expansion Obb Files
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        // Falls back to version 1 when the package cannot be found.
        int versionCode = 1;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Pass true for the main file or false for the patch file; returns the full save path, not
     * just the name.
     */
    public static String GetObbFileName(boolean ismain) {
        Context context = GetContext();
        int versionCode = getVersionCode(context);
        String filename = Helpers.getExpansionAPKFileName(GetContext(), ismain, versionCode);
        filename = Helpers.generateSaveFileName(context, filename);
        LogPrint("GetObbFileName =================== " + filename);
        return filename;
    }

    public static boolean IsObbExist(boolean checkPatch) {
        Context context = GetContext();
        int versionCode = getVersionCode(context);
        String filename;
        // The patch file is checked only when asked, and the main file is always checked, so true
        // means every requested file is present.
        if (checkPatch) {
            filename = Helpers.getExpansionAPKFileName(GetContext(), false, versionCode);
            if (!IsFileExist(context, filename)) {
                LogPrint("patch file is not exist!: " + filename);
                return false;
            }
        }
        filename = Helpers.getExpansionAPKFileName(GetContext(), true, versionCode);
        if (!IsFileExist(context, filename)) {
            LogPrint("main file is not exist!: " + filename);
            return false;
        }
        return true;
    }

    public static float CurrentDownloadProgress() {
        return downloadProgress;
    }

    protected static boolean IsFileExist(Context context, String filename) {
        // The bare expansion file name is turned into its full save path before the existence
        // check.
        String fileName = Helpers.generateSaveFileName(context, filename);
        File file = new File(fileName);
        return file.exists();
    }

    public static void OnStart(Context context) {
        LogPrint("================= Activity OnStart =====================");
        if (downloaderClientStub != null) {
            downloaderClientStub.connect(context);
        }
    }

    public static void OnResume(Context context) {
        LogPrint("================= Activity OnResume =====================");
    }

    public static void OnPause(Context context) {
        LogPrint("================= Activity OnPause =====================");
    }

    public static void OnStop(Context context) {
        LogPrint("================= Activity OnStop =====================");
        if (downloaderClientStub != null) {
            downloaderClientStub.disconnect(context);
        }
    }

    ///////////////////下载器回调方法/////////////////////////////////////
    public static void LogPrint(String msg)
    {
        Log.d("downloader", msg);
    }

    public static void onServiceConnected(Context context, Messenger m)
    {
        remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // The service is told which messenger to call back on; this relies on downloaderClientStub
        // having been created in requestDownloadObbs.
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
        LogPrint("============ start download ==========");
        UnityPlayer.UnitySendMessage("DownloaderProgresser", "OnDownloadProgress", "0");
        // Replays a pause that was requested before the service connected, when remoteService was
        // still null.
        if (isDownloadPause) {
            requestPauseDownloadObbs();
        }
    }

    public static void onDownloadProgress(Context context, DownloadProgressInfo progressInfo)
    {
        LogPrint("======================" + progressInfo.mOverallProgress);
        // Overall bytes divided by the total, for example 250 of 1000 gives 0.25, which is sent to
        // Unity as the string "0.25"; a total of 0 yields NaN or Infinity from float division
        // rather than an exception.
        downloadProgress = (float)progressInfo.mOverallProgress / progressInfo.mOverallTotal;
        UnityPlayer.UnitySendMessage("DownloaderProgresser", "OnDownloadProgress", downloadProgress + "");
    }

    public static void onDownloadStateChanged(Context context, int newState)
    {
        LogPrint("============ onDownloadStateChanged ==========" + newState);
        switch (newState)
        {
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED:
                // Network and fetch failures ask the service to continue, which also clears the
                // pause flag, and then tell Unity the failure was a network one.
                requestContinueDownloadObbs();
                UnityPlayer.UnitySendMessage("DownloaderProgresser", "OnDownloadFail", "network");
                break;

            case IDownloaderClient.STATE_COMPLETED:
            {
                // Completion pins progress to exactly 1, which makes requestDownloadObbs stop
                // treating the download as in progress.
                downloadProgress = 1;
                UnityPlayer.UnitySendMessage("DownloaderProgresser", "OnDownloadProgress", "1");
            }
            break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            {
                UnityPlayer.UnitySendMessage("DownloaderProgresser", "OnDownloadFail", "sdcard");
            }
            break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            {
                // Permits downloading over mobile data through the connected service proxy, then
                // resumes only if the user has not paused.
                remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                if (!isDownloadPause) {
                    requestContinueDownloadObbs();
                }
            }
            break;

        }
    }
}
