/*
 * Replacement of the expansion downloader library's service base, which no registry serves here. It
 * takes the proxy's messages and reports its state to the client. Downloading needs a licence, and the
 * Google Play licensing server that would grant it is not rebuilt: its stand-in always refuses, so the
 * state becomes STATE_FAILED_UNLICENSED and nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    private Messenger mClient;
    private int mState;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    setState(mState);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    Log.i(TAG, "download flags " + msg.arg1);
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    /** Stand-in for the licensing server: it grants no key a licence. */
    private static boolean isLicensed(String publicKey) {
        return false;
    }

    private void checkLicence() {
        if (!isLicensed(getPublicKey())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int state) {
        mState = state;
        if (mClient == null) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_DOWNLOAD_STATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            Log.w(TAG, "client gone", e);
        }
    }
}
