// Stands in for the device's video frame extraction behind the media store's video thumbnails (jcodec decodes the MP4).
package com.draratro.motionshot.stubs;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

/** Frames of an H.264 MP4 file as Bitmaps, decoded with jcodec. */
public final class VideoFrames {

    private VideoFrames() {
    }

    /** The first frame of the video file. */
    public static Bitmap firstFrame(File file) throws FileNotFoundException {
        Picture picture;
        try {
            picture = FrameGrab.getFrameFromFile(file, 0);
        } catch (Exception e) {
            throw new FileNotFoundException("Cannot decode " + file + ": " + e);
        }
        return toBitmap(picture);
    }

    /** A decoded jcodec picture (any colour space) as an ARGB_8888 Bitmap of its cropped size. */
    public static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * rgb.getWidth() + x) * 3;
                pixels[y * width + x] = 0xff000000 | ((data[i] + 128) << 16) | ((data[i + 1] + 128) << 8)
                        | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
