/*
 * Re-encodes an existing GIF instead of rendering frames. It decodes the effect's content URI and
 * writes every decoded frame at the source size. The frame rate comes from the frame count and the
 * effect's duration, and the size limit is optional. ExportTask's saveToFile calls this override
 * and supplies the file handling, progress dialog and cancel flag.
 */
package com.draratro.motionshot.edit;

import android.content.Context;

import com.draratro.common.quantize.GifDecoder;
import com.draratro.common.quantize.GifEncoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class GifExportTask extends ExportTask {
    public GifExportTask(MediaSaver mediaSaver, Context context, String mimeType, int sizeLimit) {
        super(mediaSaver, context, mimeType, sizeLimit);
    }

    @Override
    public final boolean writeAnimation(ClipEffect effect, OutputStream outputStream) {
        FileInputStream fileInputStream = null;
        // This first total comes from the effect's frame range, while later updates use the
        // decoded frame count.
        publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(effect.endFrame - effect.startFrame)});
        GifEncoder gifEncoder = new GifEncoder();
        boolean added = true;
        try {
            GifDecoder gifDecoder = new GifDecoder();
            // If the resolver returns a stream that isn't a FileInputStream, the cast throws and
            // the method returns false.
            fileInputStream = (FileInputStream) this.context.getContentResolver().openInputStream(effect.contentUri);
            gifDecoder.read(fileInputStream);
            int width = gifDecoder.getWidth();
            int height = gifDecoder.getHeight();
            int frameCount = gifDecoder.getFrameCount();
            gifEncoder.setSize(width, height);
            // Divides the frame count by the duration; the +1 avoids dividing by zero when the
            // duration is 0. For example, 30 frames over 1999 ms gives 15 fps.
            gifEncoder.setFrameRate((frameCount * 1000f) / (effect.durationMs + 1L));
            gifEncoder.setRepeat(0);
            if (this.sizeLimit > 0) {
                gifEncoder.setSizeLimit(this.sizeLimit, width, height, frameCount);
            }
            // start receives the first and the last decoded frame.
            gifEncoder.start(outputStream, gifDecoder.getFrame(0), gifDecoder.getFrame(frameCount - 1));
            int i = 0;
            while (i < frameCount) {
                // A cancel breaks out with added still true. saveToFile's cancelled check then deletes
                // the file.
                if (this.cancelled) {
                    break;
                }
                added = gifEncoder.addFrame(gifDecoder.getFrame(i));
                if (!added) {
                    break;
                }
                // Reports i + 1 of frameCount, so the last frame shows 100%.
                publishProgress(new Integer[]{Integer.valueOf(i + 1), Integer.valueOf(frameCount)});
                i++;
            }
        } catch (Exception e) {
            gifEncoder.finish();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignore) {
                }
            }
            return false;
        } catch (Throwable th) {
            gifEncoder.finish();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignore) {
                }
            }
            throw th;
        }
        gifEncoder.finish();
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
            }
        }
        return added;
    }
}
