/*
 * Turns decoded frames into the input files for a sports clip analysis. When the decoder is ready,
 * it seeks to startTimeMillis and moves to Ready. In Recording, each frame from that start onward
 * has its pixels copied out and queued on frameWriter as a numbered file, and the next frame is
 * requested. Capture ends at the first frame past startTimeMillis + importDuration, or on a seek.
 * At that point the import is either reset or handed to startAnalysis with the frame size and the
 * recorded span.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageDirs;

import java.nio.ByteBuffer;

final class SportsFrameCallback implements FrameCallback {
    private SportsImportActivity activity;

    SportsFrameCallback(SportsImportActivity activity) {
        this.activity = activity;
    }

    @Override // com.draratro.motionshot.video.FrameCallback
    public final void onDecoderReady() {
        // The decoder view is rewound in both branches, and a quick seek to the start follows only
        // when a start time is set.
        if (this.activity.startTimeMillis > 0) {
            this.activity.decoderView.rewind();
            this.activity.decoderView.seekQuick(this.activity.startTimeMillis);
        } else {
            this.activity.decoderView.rewind();
        }
        // endTime is taken from the decoder view's own duration once it is ready.
        this.activity.endTime = this.activity.decoderView.getDuration();
        this.activity.setState(ImportState.Ready);
    }

    @Override // com.draratro.motionshot.video.FrameCallback
    public final void onFrame(Bitmap frame, long currentTime) {
        this.activity.currentTime = currentTime;
        // Frames before the start are skipped by requesting the next one, whatever the state.
        if (this.activity.startTimeMillis > currentTime) {
            this.activity.decoderView.advanceFrame();
            return;
        }
        switch (this.activity.state) {
            case Recording:
                if (this.activity.frameCount == 0) {
                    // The first saved frame must fall within 500 of the start. For example, with a
                    // start of 2000, a first frame at 2600 is skipped.
                    if (currentTime - this.activity.startTimeMillis >= 500 || currentTime < this.activity.startTimeMillis) {
                        this.activity.decoderView.advanceFrame();
                        return;
                    }
                    // The timestamp directory is created once, just before the first file is
                    // queued.
                    StorageDirs.createTimestampDir(this.activity);
                }
                // A null frame is passed over without counting it.
                if (frame == null) {
                    this.activity.decoderView.advanceFrame();
                    return;
                }
                // frameWidth and frameHeight keep the width and height of the last saved frame
                // for startAnalysis.
                this.activity.frameWidth = frame.getWidth();
                this.activity.frameHeight = frame.getHeight();
                // The buffer holds height × rowBytes bytes, so it fits the whole bitmap, including
                // any padding at the end of each row.
                ByteBuffer buf = ByteBuffer.allocate(frame.getHeight() * frame.getRowBytes());
                frame.copyPixelsToBuffer(buf);
                this.activity.frameWriter.enqueueSave(this.activity, buf.array(), "sclip.input.file." + this.activity.frameCount);
                // frameCount numbers the saved files and counts saved frames. The first file
                // gets suffix 0.
                this.activity.frameCount++;
                // Capture continues while the frame time is within the window. For example, with a
                // start of 1000 and importDuration 3000, a frame at 4033 is saved first and only
                // then ends capture.
                if (this.activity.startTimeMillis + this.activity.importDuration >= this.activity.currentTime) {
                    this.activity.engine.updateProgress(currentTime);
                    this.activity.decoderView.advanceFrame();
                    return;
                }
                // From here on, the frame just saved is the last one.
                this.activity.isReady = false;
                // When hasEnoughFrames is false, the import is reset and no analysis starts.
                if (!this.activity.hasEnoughFrames()) {
                    this.activity.resetImport();
                    return;
                }
                this.activity.decoderView.stop();
                // The span runs from the start to the last saved frame. In the example above, that
                // gives 4033 - 1000 = 3033.
                this.activity.duration = this.activity.currentTime - this.activity.startTimeMillis;
                this.activity.startAnalysis(this.activity.frameWidth, this.activity.frameHeight, this.activity.duration);
                return;
            // In any other state the frame is dropped, and no further frame is requested here.
            default:
                return;
        }
    }

    @Override // com.draratro.motionshot.video.FrameCallback
    public final void onSeek() {
        switch (this.activity.state) {
            // A seek during recording ends capture just as the window end does. If there are too
            // few frames, the import is reset and the decoder seeks back to the start.
            case Recording:
                if (!this.activity.hasEnoughFrames()) {
                    this.activity.resetImport();
                    this.activity.decoderView.seekTo(this.activity.startTimeMillis);
                    return;
                }
                this.activity.decoderView.stop();
                this.activity.duration = this.activity.currentTime - this.activity.startTimeMillis;
                this.activity.startAnalysis(this.activity.frameWidth, this.activity.frameHeight, this.activity.duration);
                return;
            case Unknown:
                // In Unknown, a seek returns to the start and requests a frame.
                this.activity.decoderView.seekTo(this.activity.startTimeMillis);
                this.activity.decoderView.advanceFrame();
                return;
            default:
                return;
        }
    }

    @Override // com.draratro.motionshot.video.FrameCallback
    public final void onError() {
        AppUtils.createErrorDialog(this.activity).show();
    }
}
