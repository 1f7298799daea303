/*
 * Stand-in for the Crashlytics crash-report SDK and its server, which no registry serves here: it keeps
 * the keys set with setString and writes each log line and exception to android.util.Log with them.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Crashlytics {
    private static final Map<String, String> keys = new TreeMap<>();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, "Crashlytics", tag + ": " + message + " " + keys);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception " + keys, throwable);
    }
}
