/*
 * Plays the first video track of a URI through MediaExtractor and MediaCodec, rendering to a
 * Surface. open picks the track and creates a decoder for it. start reopens everything from the
 * saved URI, configures the codec for the surface, reapplies the last seek position and begins
 * pumping. The pump is CodecPumpRunnable, posted on a Handler, and it runs one feed-and-render
 * step per post. Every public method except getFrameDurationMs locks this instance, the same
 * monitor the pump holds.
 */
package com.draratro.motionshot.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.security.InvalidParameterException;

public final class VideoDecoder {
    MediaCodec codec = null;
    private Context context;
    MediaFormat format = null;
    /**
     * The value used until the pump has measured a real gap between samples.
     */
    long frameDurationMs = 33;
    private Handler handler = null;
    DecoderListener listener = null;
    long lastSampleTimeUs = 0;
    MediaExtractor extractor = null;
    /**
     * A single task instance lets removeCallbacks cancel any pending pump before it is posted
     * again.
     */
    private Runnable pumpTask = new CodecPumpRunnable(this);
    private long durationUs = 0;
    /**
     * Microseconds. It is kept across start, which rebuilds the extractor.
     */
    private long seekTimeUs = 0;
    private Uri sourceUri = null;

    public VideoDecoder(Context ctx) {
        this.context = ctx;
    }

    /**
     * Does nothing unless both the codec and the extractor exist. Clearing the handler turns later
     * schedulePump calls into no-ops, and the codec is stopped but not released.
     */
    public final synchronized void stopDecoding() {
        if (!(this.codec == null || this.extractor == null)) {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.pumpTask);
                this.handler = null;
            }
            this.codec.stop();
        }
    }

    /**
     * The position is saved so start() can reapply it after recreating the codec. The mode seeks to
     * the sync sample at or before timeUs.
     */
    public final synchronized void seekTo(long timeUs) {
        if (this.codec == null || this.extractor == null) {
            throw new IllegalStateException();
        }
        this.seekTimeUs = timeUs;
        this.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * open must have succeeded first. Releasing and reopening from the saved URI and listener
     * gives each start a fresh codec and extractor.
     */
    public final synchronized void start(Surface surface) {
        if (this.codec == null || this.extractor == null) {
            throw new IllegalStateException();
        }
        release();
        if (!open(this.sourceUri, this.listener)) {
            throw new IllegalStateException();
        }
        // The format is the one chosen track's format left behind by open.
        this.codec.configure(this.format, surface, null, 0);
        this.extractor.seekTo(this.seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        if (surface != null) {
            this.codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
        this.codec.start();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.pumpTask);
            this.handler = null;
        }
        // The no-argument Handler binds to the calling thread's Looper, so the pump runs on the
        // thread that called start.
        this.handler = new Handler();
        schedulePump();
    }

    /**
     * Returns false if the source cannot be read, if there is no video track, or if no decoder can
     * be created for its MIME type. The listener is stored only on success.
     */
    public final synchronized boolean open(Uri mediaSource, DecoderListener listener) {
        boolean opened = false;
        if (mediaSource == null) {
            throw new InvalidParameterException("mediaSource is null");
        }
        if (this.codec != null) {
            throw new InvalidParameterException("Codec already used.");
        }
        this.sourceUri = mediaSource;
        this.extractor = new MediaExtractor();
        try {
            this.extractor.setDataSource(this.context, this.sourceUri, null);
        } catch (Throwable t) {
            // The new extractor is kept even on failure, and release frees it.
            return opened;
        }
        int trackCount = this.extractor.getTrackCount();
        int trackIndex = 0;
        // Use the first video track found
        while (trackIndex < trackCount) {
            // format and durationUs are overwritten for each track examined. If no video track
            // exists, they hold the last track's values and codec stays null.
            this.format = this.extractor.getTrackFormat(trackIndex);
            String mime = this.format.getString("mime");
            this.durationUs = this.format.getLong("durationUs");
            if (!mime.startsWith("video/")) {
                trackIndex++;
                continue;
            }
            this.extractor.selectTrack(trackIndex);
            try {
                this.codec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
            }
            // The loop stops at the first video track, even if decoder creation failed, so later
            // video tracks are never tried.
            break;
        }
        if (this.codec != null) {
            this.listener = listener;
            opened = true;
        }
        return opened;
    }

    /**
     * Clearing format makes getWidth, getHeight and getDurationUs throw until the next open. The
     * listener and sourceUri are kept, which start relies on.
     */
    public final synchronized void release() {
        if (this.codec != null) {
            stopDecoding();
            this.codec.release();
            this.codec = null;
        }
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
        this.format = null;
    }

    /**
     * Removing before posting keeps at most one pump pending.
     */
    public final synchronized void schedulePumpDelayed(long delay) {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.pumpTask);
            this.handler.postDelayed(this.pumpTask, delay);
        }
    }

    public final synchronized int getHeight() {
        if (this.format == null) {
            throw new IllegalStateException();
        }
        return this.format.getInteger("height");
    }

    public final synchronized int getWidth() {
        if (this.format == null) {
            throw new IllegalStateException();
        }
        return this.format.getInteger("width");
    }

    public final synchronized long getDurationUs() {
        if (this.format == null) {
            throw new IllegalStateException();
        }
        return this.durationUs;
    }

    public final synchronized void schedulePump() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.pumpTask);
            this.handler.post(this.pumpTask);
        }
    }

    @Override // java.lang.Object
    protected final void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * Readings of 0 or less, or 300 or more, fall back to 33. For example, 40 stays 40, and a
     * first gap of 0 gives 33.
     */
    public final long getFrameDurationMs() {
        return (this.frameDurationMs <= 0 || this.frameDurationMs >= 300) ? 33 : this.frameDurationMs;
    }
}
