/*
 * Background worker that writes queued SaveRequests one at a time through ImageSaver.saveToFile.
 * enqueue and the drained check share the object's lock. Once the thread has found its queue empty
 * and set ended, it refuses further requests, and ImageSaver starts a fresh thread instead.
 */
package com.draratro.motionshot.Util;

import android.content.Context;

import java.util.ArrayList;

public final class SaveThread extends Thread {
    private ArrayList queue = new ArrayList();
    private Context context = null;
    private boolean ended = false;

    public SaveThread(ImageSaver imageSaver, Context context) {
        this.context = context;
    }

    public final synchronized boolean enqueue(byte[] data, String fileName) {
        if (ended) return false;

        SaveRequest request = new SaveRequest(this, data, fileName);
        queue.add(request);
        return true;
    }

    public final synchronized boolean isFull() {
        // Returns true from 21 pending requests up, counting the one being written.
        return queue.size() > 20;
    }

    @Override
    public final void run() {
        while (!drained()) {
            SaveRequest request = (SaveRequest) queue.get(0);

            ImageSaver.saveToFile(context, request.data, request.fileName);

            // The head is removed only after its file is written, so isFull still counts it during
            // the write.
            synchronized (this) { queue.remove(0); }
        }
    }

    // Once found empty the thread ends, so enqueue refuses from then on.
    private synchronized boolean drained() {
        ended = queue.isEmpty();
        return ended;
    }
}
