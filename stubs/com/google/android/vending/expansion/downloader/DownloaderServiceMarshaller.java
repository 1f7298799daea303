/*
 * Replacement of the expansion downloader library's service proxy, which no registry serves here: each
 * call goes to the service's messenger as a message.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            // Arguments ride in arg1 and replyTo here; the library's proxy sends them in the
            // message's data bundle.
            private void send(int what, int arg, Messenger replyTo) {
                Message msg = Message.obtain(null, what, arg, 0);
                msg.replyTo = replyTo;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "service gone", e);
                }
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }
}
