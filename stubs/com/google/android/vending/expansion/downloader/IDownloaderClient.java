/* Replacement of the expansion downloader library's client interface, which no registry serves here. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /**
     * Numbered unlike the library, where STATE_COMPLETED is 5.
     */
    int STATE_COMPLETED = 1;
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 2;
    int STATE_PAUSED_BY_REQUEST = 3;
    int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 4;
    int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 5;
    int STATE_FAILED_UNLICENSED = 6;
    int STATE_FAILED_FETCHING_URL = 7;
    int STATE_FAILED_SDCARD_FULL = 8;
    int STATE_FAILED = 9;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
