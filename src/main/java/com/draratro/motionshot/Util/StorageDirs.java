/*
 * Resolves the app's storage directories. createTimestampDir makes a new folder under the external
 * cache directory and records it in static state shared across the process. getCurrentDir returns
 * that folder, falling back to the cache directory itself until one has been made; ImageSaver
 * writes there.
 */
package com.draratro.motionshot.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public final class StorageDirs {
    private static File currentDir = null;

    public static File getExternalCacheDir(Context aContext) {
        return aContext.getExternalCacheDir();
    }

    public static File createTimestampDir(Context aContext) {
        String timestampDirPath = getExternalCacheDir(aContext).getAbsolutePath() + "/"
                + AppUtils.formatTimestamp(System.currentTimeMillis());
        currentDir = new File(timestampDirPath);
        // mkdirs also creates missing parents. An existing folder with the same timestamp name is
        // reused as it is.
        if (!currentDir.exists()) {
            currentDir.mkdirs();
        }

        return currentDir;
    }

    public static File getCurrentDir(Context aContext) {
        if (currentDir != null) {
            return currentDir;
        }
        return getExternalCacheDir(aContext);
    }

    public static File getPicturesAppDir(Context aContext) {
        File picturesDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File picturesAppDir = null;
        if (picturesDir != null) {
            picturesDir.mkdirs();
            // Produces the folder name MOTION_SHOT: spaces become underscores, then the name is
            // upper-cased.
            String appDirName = "Motion Shot".replace(" ", "_").toUpperCase(Locale.ENGLISH);
            picturesAppDir = new File(picturesDir.toString() + File.separator + appDirName);
            picturesAppDir.mkdir();
        }
        // Returns null when the public pictures directory can't be resolved.
        return picturesAppDir;
    }
}
