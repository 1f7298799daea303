/*
 * Hosts the Unity player as the activity's whole content and forwards lifecycle, memory,
 * configuration, focus and input events to it. It also receives expansion-file downloader
 * callbacks and hands each one, with itself as context, to the static ObbDownloader helper. Crash
 * reporting is initialised in onCreate before the player is built. In onStart, onStop, onPause and
 * onResume the downloader helper runs first, then the framework method, then the player.
 * mUnityPlayer is assigned in onCreate, and every later callback uses it.
 */
package com.zallaria.barrett;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.zallaria.common.ObbDownloader;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IDownloaderClient {
    /**
     * Created in onCreate and shared by every forwarding method below, so none of them may run
     * before onCreate has finished.
     */
    protected UnityPlayer mUnityPlayer;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        CrashReport.init(this);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus on the player view lets key events reach it without the user touching it first.
        mUnityPlayer.requestFocus();
    }

    protected void onNewIntent(Intent intent) {
        // Replace the stored intent so later reads see the most recent one.
        setIntent(intent);
    }

    // Quit Unity
    protected void onDestroy() {
        // The player is torn down before the framework's own destroy handling runs.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    protected void onPause() {
        // The helper is called before the player pauses; the OnPause helper currently only logs.
        ObbDownloader.OnPause(this);
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    protected void onResume() {
        ObbDownloader.OnResume(this);
        super.onResume();
        mUnityPlayer.resume();
    }

    protected void onStart() {
        // OnStart reconnects an existing downloader client stub, so progress callbacks resume
        // after the activity comes back to the foreground.
        ObbDownloader.OnStart(this);
        super.onStart();
        mUnityPlayer.start();
    }

    protected void onStop() {
        // Paired with OnStart: the stub is disconnected here, and no downloader callbacks arrive
        // while the activity is stopped.
        ObbDownloader.OnStop(this);
        super.onStop();
        mUnityPlayer.stop();
    }

    // Low Memory Unity
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical level is passed to the player; every other trim level gets
		// just the framework handling.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}
 
    // This ensures the layout will be correct.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events go straight to the player, while all other key events take normal
        // dispatch, which ends in onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    ///////////////////////Downloader/////////////////////////////

    @Override
    public void onServiceConnected(Messenger m) {
        // Called once the download service is bound; the helper builds its service proxy from this
        // messenger.
        ObbDownloader.onServiceConnected(this, m);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Each progress update is turned into a fraction by the helper and sent to Unity.
        ObbDownloader.onDownloadProgress(this, progress);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        ObbDownloader.onDownloadStateChanged(this, newState);
    }
}
