// Stands in for the device's H.264 video decoder (MediaCodec): decodes with jcodec and renders to a TextureViewShadow surface.
package com.draratro.motionshot.stubs;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A synchronous decoder: a queued input buffer is decoded at once and its picture waits as an
 * output buffer (no reordering: jcodec's encoder writes no B frames). As on a device, the first
 * dequeueOutputBuffer after start reports the output format instead. Only the buffer-array API.
 */
@Implements(MediaCodec.class)
public class H264CodecShadow {
    private static final int BUFFERS = 4;

    private Surface surface;
    private MediaFormat format;
    private H264Decoder decoder;
    private byte[][] picture;
    private boolean formatReported;
    private ByteBuffer[] inputs;
    private final ArrayDeque<Integer> freeInputs = new ArrayDeque<Integer>();
    private final ArrayDeque<Integer> pendingOutputs = new ArrayDeque<Integer>();
    private final Bitmap[] outputFrames = new Bitmap[BUFFERS];
    private final MediaCodec.BufferInfo[] outputInfos = new MediaCodec.BufferInfo[BUFFERS];

    /**
     * The codec type and the encoder flag are ignored, so every codec made through this stub is a
     * jcodec H.264 decoder, whereas a device gives a codec for the type asked for, or an encoder
     * when one is requested.
     */
    @Implementation
    protected void __constructor__(String type, boolean nameIsType, boolean encoder) {
    }

    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.format = format;
        this.surface = surface;
    }

    /**
     * An empty body, so the scaling mode has no effect, unlike a device where it sets how frames
     * are scaled to the surface.
     */
    @Implementation
    protected void setVideoScalingMode(int mode) {
    }

    @Implementation
    protected void start() {
        decoder = new H264Decoder();
        int width = (format.getInteger(MediaFormat.KEY_WIDTH) + 15) & ~15;
        int height = (format.getInteger(MediaFormat.KEY_HEIGHT) + 15) & ~15;
        picture = Picture.create(width, height, ColorSpace.YUV420J).getData();
        inputs = new ByteBuffer[BUFFERS];
        formatReported = false;
        freeInputs.clear();
        pendingOutputs.clear();
        for (int i = 0; i < BUFFERS; i++) {
            inputs[i] = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            freeInputs.add(i);
        }
    }

    @Implementation
    protected void stop() {
        decoder = null;
        freeInputs.clear();
        pendingOutputs.clear();
    }

    @Implementation
    protected void release() {
        stop();
    }

    @Implementation
    protected ByteBuffer[] getInputBuffers() {
        return inputs;
    }

    /**
     * The timeout is ignored and the call never waits: it gives -1 at once when no buffer is free,
     * where a device may block for up to timeoutUs.
     */
    @Implementation
    protected int dequeueInputBuffer(long timeoutUs) {
        return freeInputs.isEmpty() || pendingOutputs.size() == BUFFERS ? -1 : freeInputs.poll();
    }

    /** Decodes the sample at once; a key frame starts from a fresh reference state. */
    @Implementation
    protected void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        Bitmap frame = null;
        if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            ByteBuffer sample = inputs[index].duplicate();
            sample.position(offset);
            sample.limit(offset + size);
            Picture decoded = decoder.decodeFrame(sample, picture);
            frame = decoded == null ? null : VideoFrames.toBitmap(decoded);
        }
        freeInputs.add(index);
        if (frame == null && (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            return;
        }
        info.set(0, frame == null ? 0 : frame.getByteCount(), presentationTimeUs, flags);
        int out = 0;
        while (outputInfos[out] != null) {
            out++;
        }
        outputInfos[out] = info;
        outputFrames[out] = frame;
        pendingOutputs.add(out);
    }

    /**
     * The timeout is ignored here as well, so the call never waits for output.
     */
    @Implementation
    protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (pendingOutputs.isEmpty()) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        if (!formatReported) {
            formatReported = true;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        int index = pendingOutputs.poll();
        MediaCodec.BufferInfo out = outputInfos[index];
        info.set(out.offset, out.size, out.presentationTimeUs, out.flags);
        return index;
    }

    /**
     * Builds a new format holding only the mime type, width and height of the input format, so
     * keys a device's output format carries, such as colour format, stride and crop, are absent.
     */
    @Implementation
    protected MediaFormat getOutputFormat() {
        return MediaFormat.createVideoFormat(format.getString(MediaFormat.KEY_MIME),
                format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    /** With render, the picture goes to the surface's TextureView, as the device's composer would. */
    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        if (render && surface != null && outputFrames[index] != null) {
            TextureViewShadow.render(surface, outputFrames[index]);
        }
        outputFrames[index] = null;
        outputInfos[index] = null;
    }
}
