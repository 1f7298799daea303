package com.zallaria.barrett;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion file download service; ObbDownloader.requestDownloadObbs sets the key before
 * starting it.
 */
public class ObbDownloaderService extends DownloaderService {
    public static String GooglePlay_PublicKey;

    @Override
    public String getPublicKey() {
        return GooglePlay_PublicKey;
    }
}
