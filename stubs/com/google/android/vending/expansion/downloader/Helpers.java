/* Replacement of the expansion downloader library's file name helpers, which no registry serves here. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(dir, fileName).getPath();
    }
}
