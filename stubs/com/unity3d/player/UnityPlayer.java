/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here: it keeps the current
 * activity as the engine does and writes one log line (tag "Unity") for each thing the engine receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private static void received(String what) {
        Log.i("Unity", what);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        received(gameObject + "." + method + "(" + message + ")");
    }

    public void destroy() { received("destroy"); }

    public void pause() { received("pause"); }

    public void resume() { received("resume"); }

    public void start() { received("start"); }

    public void stop() { received("stop"); }

    public void lowMemory() { received("lowMemory"); }

    public void configurationChanged(Configuration config) { received("configurationChanged " + config); }

    public void windowFocusChanged(boolean hasFocus) { received("windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        received("injectEvent " + event);
        return true;
    }
}
