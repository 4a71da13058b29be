/*
 * Writes image bytes to files in the current storage directory, either directly or through a
 * background queue. enqueueSave hands each request to one live SaveThread. It creates and starts a
 * new thread when none exists or the last one has drained its queue. That thread then calls
 * saveToFile for each request in order, and isQueueFull lets callers hold back while more than 20
 * requests wait.
 */
package com.draratro.motionshot.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaver {
    private SaveThread saver = null;

    /**
     * Null data writes nothing and returns null. Otherwise the file goes into
     * StorageDirs.getCurrentDir under fileName, replacing any file of that name. Its path is
     * returned for any non-null data, and write errors are not reported.
     */
    protected static String saveToFile(Context context, byte[] data, String fileName) {
        if (data != null) {
            boolean mExternalStorageWriteable = false;
            boolean mExternalStorageAvailable = false;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            // The directory comes from StorageDirs' static state, so it changes once
            // createTimestampDir has run.
            File pictureFile = new File(StorageDirs.getCurrentDir(context), fileName);

            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictureFile.getPath());
                fos.write(data);
            } catch (IOException e) {
                // 何も処理しない。
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
            return pictureFile.getPath();
        }
        return null;
    }

    public final void enqueueSave(Context context, byte[] data, String fileName) {
        // A finished thread can't be started again, so a new SaveThread is made once the old one
        // has ended or is ending. Otherwise the request joins the live thread's queue.
        if (saver == null || !saver.isAlive() || !saver.enqueue(data, fileName)) {
            // The request is queued before start, so the new thread's first drained check finds
            // work and the thread doesn't end at once.
            saver = new SaveThread(this, context);
            saver.enqueue(data, fileName);
            saver.start();
        }
    }

    /**
     * Returns false before any save has been enqueued.
     */
    public final boolean isQueueFull() {
        if (saver == null) {
            return false;
        }
        return saver.isFull();
    }

    /**
     * Needs enqueueSave to have run at least once, since saver starts out null.
     */
    public final boolean isWorking() {
        return saver.isAlive();
    }
}
