/* Stand-in for the Fabric SDK that starts the crash-report kit; no registry serves it here. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics kit) {
        Log.i("Crashlytics", "started for " + context.getPackageName());
    }
}
