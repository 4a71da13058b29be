package com.draratro.motionshot.Util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Saves queued requests oldest first, and ends once the queue is empty.
 */
public final class SaveThread extends Thread {
    private ArrayList queue = new ArrayList();
    private Context context = null;

    public SaveThread(ImageSaver imageSaver, Context context) {
        this.context = context;
    }

    public final void enqueue(byte[] data, String fileName) {
        String message = "addToSaveTarget fileName: " + fileName;

        SaveRequest request = new SaveRequest(this, data, fileName);
        queue.add(request);
    }

    public final boolean isFull() {
        // Full above 20 pending requests, that is from the 21st on.
        return queue.size() > 20;
    }

    @Override
    public final void run() {
        while (!queue.isEmpty()) {
            SaveRequest request = (SaveRequest) queue.get(0);

            String message = "save fileName: " + request.fileName;

            ImageSaver.saveToFile(context, request.data, request.fileName);

            message = "save done fileName: " + request.fileName;

            // The request is removed only after saving, so it stays at the head while it is
            // written.
            queue.remove(0);
        }
    }
}
