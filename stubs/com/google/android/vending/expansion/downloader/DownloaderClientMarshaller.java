/*
 * Replacement of the expansion downloader library's client side, which no registry serves here: it
 * starts the download service when the main expansion file is missing, and its stub binds that service
 * and hands the service's messages to the client on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;
    public static final int MSG_DOWNLOAD_STATE_CHANGED = 1;
    public static final int MSG_DOWNLOAD_PROGRESS = 2;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent,
            Class<?> serviceClass) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String mainFile = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, mainFile)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, pendingIntent));
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DOWNLOAD_STATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                } else if (msg.what == MSG_DOWNLOAD_PROGRESS) {
                    client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                }
            }
        });
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            // Empty here; the library's stub clears its service messenger on disconnect.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                // Unbinds without checking for a bind, unlike the library's stub, which unbinds
                // only while bound.
                c.unbindService(connection);
            }
        };
    }
}
