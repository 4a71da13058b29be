/*
 * Pairs image bytes with the file name they are saved under, for SaveThread's queue.
 */
package com.draratro.motionshot.Util;

public final class SaveRequest {
    public byte[] data;
    public String fileName;

    public SaveRequest(SaveThread saveThread, byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }
}
