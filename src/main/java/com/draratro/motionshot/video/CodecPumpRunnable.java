/*
 * Performs one step of the decode loop while holding the decoder's lock. It feeds at most one
 * extractor sample into the codec, then takes at most one output buffer and renders it. When the
 * codec reports only a status code, the step schedules itself again. A rendered frame is passed to
 * the listener without rescheduling, so the next step waits for another schedulePump or
 * schedulePumpDelayed call. It reads and writes the codec, extractor, format and timing fields it
 * shares with VideoDecoder.
 */
package com.draratro.motionshot.video;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

final class CodecPumpRunnable implements Runnable {
    private VideoDecoder decoder;

    CodecPumpRunnable(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Locking the decoder's monitor keeps this step from overlapping its synchronized methods,
        // such as release or seekTo.
        synchronized (this.decoder) {
            ByteBuffer[] inputBuffers = this.decoder.codec.getInputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The timeout is in microseconds, so this waits up to 100 ms. If no input buffer frees
            // up in that time, nothing is queued this round.
            int inputIndex = this.decoder.codec.dequeueInputBuffer(100000);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                int sampleSize = this.decoder.extractor.readSampleData(inputBuffer, 0);
                long sampleTimeUs = this.decoder.extractor.getSampleTime();
                // This is the gap to the previous sample in whole milliseconds. For example,
                // samples at 33366 and 66733 µs give (66733 - 33366) / 1000 = 33.
                this.decoder.frameDurationMs = (sampleTimeUs - this.decoder.lastSampleTimeUs) / 1000;
                this.decoder.lastSampleTimeUs = sampleTimeUs;
                if (sampleSize < 0) {
                    // No more samples: queue an end-of-stream buffer
                    this.decoder.codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    // The extractor's sample time is used as the presentation time. Advancing only
                    // after queueing means a skipped round re-reads the same sample next time.
                    this.decoder.codec.queueInputBuffer(inputIndex, 0, sampleSize, this.decoder.lastSampleTimeUs, 0);
                    this.decoder.extractor.advance();
                }
            }
            int index = this.decoder.codec.dequeueOutputBuffer(info, 100000);
            if (index >= 0) {
                this.decoder.codec.releaseOutputBuffer(index, true);
                if (this.decoder.listener != null) {
                    // At end of stream stopDecoding runs before the listener is called,
                    // so later schedulePump calls have no handler and do nothing.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        this.decoder.stopDecoding();
                        this.decoder.listener.onEndOfStream();
                    } else {
                        // Reports the time of the latest queued input sample, in microseconds,
                        // rather than info.presentationTimeUs.
                        this.decoder.listener.onFrameTime(this.decoder.lastSampleTimeUs);
                    }
                }
            } else {
                switch (index) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // Output buffers changed
                        this.decoder.schedulePump();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // Output format changed
                        this.decoder.format = this.decoder.codec.getOutputFormat();
                        this.decoder.schedulePump();
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        // No output available yet
                        try {
                            // Sleeps for 20 ms on the handler's thread before posting the next
                            // step.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                        }
                        this.decoder.schedulePump();
                        break;
                    // Any other negative code ends the step without rescheduling.
                    default:
                        break;
                }
            }
        }
    }
}
