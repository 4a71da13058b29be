/*
 * Orders File objects newest first by last-modified time.
 */
package com.draratro.motionshot.Util;

import java.io.File;
import java.util.Comparator;

// ファイルを更新日で降順ソート
final class FileDateComparator implements Comparator {
    @Override
    public final int compare(Object aLeft, Object aRight) {
        // Comparing right to left reverses the order: a left file at 1000 against a right one at
        // 2000 gives a positive result, so the older file sorts after.
        return ((Long) ((File) aRight).lastModified()).compareTo(((File) aLeft).lastModified());
    }
}
