/* Replacement of the expansion downloader library's progress report, which no registry serves here. */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
