/*
 * Filename filter that accepts .jpeg, .jpg and .gif names in any letter case.
 */
package com.draratro.motionshot.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class ImageFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        // Locale.ENGLISH keeps lowercasing the same on every device locale, so PHOTO.JPG matches
        // .jpg.
        filename = filename.toLowerCase(Locale.ENGLISH);
        return filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".gif");
    }
}
