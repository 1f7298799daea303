/*
 * Robolectric tests that launch MainActivity from the package's launch intent and check, through
 * log lines, that lifecycle, memory, configuration, focus and input events reach the Unity player,
 * that lifecycle calls are logged under "downloader", and that crash reports carry the user id.
 * logs, which joins one tag's messages with newlines, is shared with ObbDownloaderTest.
 */
package com.zenteno.pottery3D;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.zallaria.barrett.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /**
     * Messages keep their logged order; a tag with no lines gives the empty string.
     */
    public static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry is MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void startsWithFocusedUnityPlayerAndCrashReporting() {
        MainActivity activity = launch();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // Fabric.with logs this once for the package when crash reporting starts.
        assertEquals("started for com.zenteno.pottery3D", logs("Crashlytics"));
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player.isFocused());
        // The UnityPlayer constructor stores the activity it was given.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void lifecycleReachesPlayerAndDownloader() {
        MainActivity activity = launch();
        Intent next = new Intent(app, MainActivity.class);
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        controller.pause().stop().destroy();
        // An exact match: newIntent adds no line, and each lifecycle call reaches the player once.
        assertEquals("start\nresume\npause\nstop\ndestroy", logs("Unity"));
        // Counting pieces minus one gives the matches for start, resume, pause and stop, 4, with
        // destroy absent; this holds only while text follows the last match, since split drops
        // trailing empty pieces.
        assertEquals(4, logs("downloader").split("Activity On(Start|Resume|Pause|Stop) ").length - 1);
    }

    @Test
    public void onlyCriticalTrimReachesLowMemory() {
        MainActivity activity = launch();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        // RUNNING_LOW reaches nothing; RUNNING_CRITICAL and onLowMemory each add one lowMemory
        // after resume.
        assertTrue(logs("Unity").endsWith("resume\nlowMemory\nlowMemory"));
    }

    @Test
    public void configurationAndFocusReachPlayer() {
        MainActivity activity = launch();
        Configuration config = new Configuration();
        activity.onConfigurationChanged(config);
        activity.onWindowFocusChanged(false);
        assertTrue(logs("Unity").endsWith("configurationChanged " + config + "\nwindowFocusChanged false"));
    }

    @Test
    public void inputEventsAreInjected() {
        MainActivity activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This constructor makes an ACTION_MULTIPLE event that carries the characters.
        activity.dispatchKeyEvent(new KeyEvent(0, "pot", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0));
        // Each line "injectEvent KeyEvent { action=ACTION_DOWN ..." shrinks to "KeyEvent
        // ACTION_DOWN"; .* stops at line ends, so each line is reduced separately.
        String injected = logs("Unity").replaceAll("injectEvent (\\w+) \\{ action=(\\w+).*", "$1 $2");
        assertTrue(injected.endsWith("KeyEvent ACTION_DOWN\nKeyEvent ACTION_UP\nKeyEvent ACTION_MULTIPLE\n"
                + "MotionEvent ACTION_DOWN\nMotionEvent ACTION_SCROLL"));
    }

    @Test
    public void getImeiSendsDeviceIdToGameManager() {
        MainActivity activity = launch();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123");
        // The permission and device id must be in place before GetImei reads the id.
        activity.GetImei();
        assertTrue(logs("Unity").endsWith("GameManager.get_imei(123)"));
    }

    @Test
    public void reportErrorLogsWithUserId() {
        CrashReport.reportError("u7", "kiln cracked");
        assertTrue(logs("ReportError").endsWith("kiln cracked"));
        assertEquals("reportError: kiln cracked {user_id=u7}\nexception {user_id=u7}", logs("Crashlytics"));
        // The second Crashlytics line is the exception, whose message is the reported error,
        // logged with the user id.
        assertEquals("kiln cracked", ShadowLog.getLogsForTag("Crashlytics").get(1).throwable.getMessage());
    }
}
