/*
 * Sets up Crashlytics through Fabric, and records a reported error as a logged message and a
 * non-fatal exception tagged with the user id, echoing it to the debug log first.
 */
package com.zallaria.barrett;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashReport {

    public static void reportError(String userId, String errorMsg){
        Log.d("ReportError", "msg ======================= " + errorMsg);
        Crashlytics.setString("user_id", userId);
        Crashlytics.log(Log.ERROR, "reportError", errorMsg);
        Crashlytics.logException(new Exception(errorMsg));
    }

    public static void init(Context context){
        Fabric.with(context, new Crashlytics());
    }

}
