/*
 * Drives the import screen frame by frame: each decoded frame arrives in onFrame, which updates
 * the activity's shared fields and usually requests the next one through advanceFrame. While the
 * start is being chosen, it keeps the cached start frame and the seek bar range current and loops
 * the preview over the four-second window. In Recording it saves alternate frames from the start
 * window as numbered files through the activity's frame writer until four seconds pass or a stop
 * is requested, then starts analysis if more than five were saved. onDecoderReady and onSeek
 * restore positions after loading and seeking.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;
import android.view.View;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.engine.AnalyzeParams;

import java.io.File;
import java.nio.ByteBuffer;

final class DecoderCallback implements FrameCallback {

    private VideoImportActivity activity;

    /**
     * True when the next Recording frame must be dropped. It is set after each advance past a
     * saved frame and cleared when that frame is skipped, so saved and dropped frames alternate.
     * It is also set while frames still fall outside the start window, so the first frame inside
     * it is dropped as well.
     */
    private boolean seeking = false;

    DecoderCallback(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDecoderReady() {
        // A positive start is sought directly, otherwise the decoder rewinds. The duration is read
        // before setState(Ready) so the end-time label uses it.
        if (activity.startTargetMillis > 0) {
            activity.decoderView.seekQuick(activity.startTargetMillis);
        } else {
            activity.decoderView.rewind();
        }
        activity.videoDuration = activity.decoderView.getDuration();

        activity.setState(VideoImportState.Ready);
        seeking = false;
        activity.seekBar.setMaxProgress((int) activity.videoDuration);
    }

    /**
     * this method is called in UI thread
     */
    @Override
    public final void onFrame(Bitmap frame, long timestamp) {
        activity.currentTime = timestamp;

        if (activity.playbackActive) { // IF PLAYBACK
            // During playback, a frame earlier than the start pulls the start back to that frame.
            // In both branches the frame is only passed over.
            if (activity.startTargetMillis > timestamp) {

                activity.updateStartTarget(timestamp);
                activity.decoderView.advanceFrame();
            } else {
                activity.decoderView.advanceFrame();
            }
            return;
        } else {// NOT PLAYBACK
            if (activity.resumeAfterSeek
                    && activity.startTargetMillis <= timestamp
                    && timestamp - activity.startTargetMillis < 500) {
                activity.updateStartTarget(timestamp);
            }
            if (activity.seekingToStart) {
                if ((timestamp - activity.startTargetMillis) < 500
                        && activity.startTargetMillis <= timestamp) {
                    // After a seek-bar release, a frame 0 to 499 ms after the start becomes the
                    // new start, and frames under 500 ms snap to 0. For example, start 300 with
                    // frame 320 gives 0, and start 3000 with frame 3040 gives 3040.
                    long startTime = timestamp < 500 ? 0
                            : timestamp;
                    activity.updateStartTarget(startTime);
                }
                activity.decoderView.advanceFrame();
                return;
            } else if (activity.startTargetMillis > timestamp) {
                // The decoder is still before the start, so it keeps advancing, collapses the seek
                // bar range and shows the cached start frame instead.
                activity.decoderView.advanceFrame();
                activity.seekBar.setValueRange(0, 1);
                if (activity.previewBitmap != null) {
                    activity.drawPreviewFrame();
                }
                return;
            } else if (activity.previewBitmap == null
                    && timestamp - activity.startTargetMillis < 100) {
                // The first frame 0 to 99 ms after the start is kept as a mutable RGB_565 copy for
                // drawPreviewFrame.
                activity.previewBitmap = activity.decoderView.getFrame().copy(
                        Bitmap.Config.RGB_565, true);
            }
        }

        activity.previewTexture.setVisibility(View.INVISIBLE);
        switch (activity.state) {
        case Pause:
            activity.frameCount = 0;
            break;
        case Recording:
            // Recording begins only with a frame in [start, start+500), and earlier or later
            // frames are advanced past. The accepted frame creates a new timestamped directory,
            // which is later passed to analysis as cacheDir.
            if (activity.frameCount == 0) {
                // not yet at the start position: keep seeking
                if ((timestamp - activity.startTargetMillis) >= 500
                        || timestamp < activity.startTargetMillis) {
                    activity.decoderView.advanceFrame();
                    seeking = true;
                    break;
                } else {
                    // create dir at the first frame.
                    StorageDirs.createTimestampDir(activity);
                }
            }

            if (frame == null) {
                activity.decoderView.advanceFrame();
                break;
            }

            activity.frameWidth = frame.getWidth();
            activity.frameHeight = frame.getHeight();

            if (seeking) {
                // skip the frame that follows a seek request
                activity.decoderView.advanceFrame();
                seeking = false;
                break;
            }

            // 1. SEEKED FRAME INPUT
            ByteBuffer byteBuffer = ByteBuffer.allocate(frame
                    .getHeight() * frame.getRowBytes());
            // The buffer is exactly height times row bytes, the size copyPixelsToBuffer writes.
            // Files are numbered from 0 in save order.
            frame.copyPixelsToBuffer(byteBuffer);

            activity.frameWriter.enqueueSave(activity, byteBuffer.array(),
                    "sclip.input.file." + activity.frameCount);
            activity.frameCount++;

            // Stopping becomes possible only once more than 500 ms past the start has been
            // recorded.
            if (activity.currentTime - activity.startTargetMillis > 500) {
                activity.captureButton.setEnabled(true);
            }

            // Recording goes on while the last frame is at most 4000 ms after the start and no
            // stop was requested. For example, with start 1000 a frame at 5000 still continues.
            if (activity.startTargetMillis + 4000 >= activity.currentTime
                    && !activity.stopRequested) {
                // 2. Check buffer ends
                activity.recorder.updateProgress(timestamp);
                activity.decoderView.advanceFrame();
                seeking = true;
                break;
            }
            activity.stopRequested = false;

            // At least six saved frames are needed, otherwise the screen returns to Ready. The
            // duration is capped at 4000: start 1000 with the last frame at 4200 gives 3200, and
            // at 5100 gives 4000.
            if (activity.frameCount > 5) {
                // 2+. ENOUGH FILES
                if (activity.startTargetMillis + 4000 < activity.currentTime) {
                    activity.recordDuration = 4000;
                } else {
                    activity.recordDuration = activity.currentTime
                            - activity.startTargetMillis;
                }
                activity.recorder.updateProgress(activity.recordDuration);
                activity.decoderView.stop();
                try {
                    if (activity.decoderView != null) {
                        activity.decoderView.finalize();
                    }
                } catch (Throwable e) {
                    // do nothing.
                }

                File dir = StorageDirs.getCurrentDir(activity);

                // 3. START ANALYZING
                AnalyzeParams params = new AnalyzeParams();
                // The params describe the saved files by the last frame's size, the file count and
                // the current timestamped directory.
                params.width = activity.frameWidth;
                params.height = activity.frameHeight;
                params.frameCount = activity.frameCount;
                params.isExposureLocked = true;
                params.cacheDir = dir;
                params.colorType = PixelFormat.ABGR_8888;
                // Analyze only after the background saving thread has finished
                while (activity.frameWriter.isWorking()) {
                    try { Thread.sleep(100); } catch (InterruptedException e) { }
                }
                activity.setState(VideoImportState.Analyzing);
                activity.recorder.startAnalyze(params);
            } else { // 3. NOT ENOUGH FILES
                activity.resetToReady();
            }
            break;
        case Preview:
            activity.frameCount = 0;
            // Within 35 ms of the video end, the preview just advances without rewinding.
            if (activity.currentTime >= activity.videoDuration - 35) {
                activity.decoderView.advanceFrame();
            } else if (activity.startTargetMillis + 4000 < activity.currentTime) {
                // past the 4 second window. rewind
                activity.seekBar.setValueRange(4000, 4000);
                // Past the four-second window, the preview jumps back to the start and draws the
                // cached frame, then clears it so it is captured again.
                activity.decoderView.seekQuick(activity.startTargetMillis);
                activity.decoderView.advanceFrame();
                activity.drawPreviewFrame();
                activity.previewBitmap = null;

            } else {
                // make offset end the viewing end time.
                long offset = activity.videoDuration - activity.startTargetMillis <= 4000 ? activity.videoDuration
                        - activity.startTargetMillis
                        : 4000;
                // The range is the position inside the window against its end, which is shortened
                // near the video end. For example, duration 10000, start 7500 and current 8000
                // give (500, 2500).
                activity.seekBar.setValueRange(activity.currentTime
                        - activity.startTargetMillis, offset);
                activity.decoderView.advanceFrame();
            }
            break;
        default:
            // intentionally left blank.
        }
    }

    @Override
    public final void onSeek() {
        // after finishing seek, go back to preview
        switch (activity.state) {
        case Recording:
            // A seek finishing during Recording ends it. With more than five frames the files are
            // analyzed, and recordDuration is not capped here; with fewer, the screen returns to
            // Ready at the start.
            if (activity.frameCount > 5) {
                // 2. USE INPUT FILES
                activity.decoderView.stop();
                activity.recordDuration = activity.currentTime
                        - activity.startTargetMillis;
                try {
                    if (activity.decoderView != null) {
                        activity.decoderView.finalize();
                    }
                } catch (Throwable e) {
                    // do nothing.
                }
                File dir = StorageDirs.getCurrentDir(activity);

                // 3. START ANALYZING
                AnalyzeParams params = new AnalyzeParams();
                params.width = activity.frameWidth;
                params.height = activity.frameHeight;
                params.frameCount = activity.frameCount;
                params.isExposureLocked = true;
                params.cacheDir = dir;
                params.colorType = PixelFormat.ABGR_8888;
                // Analyze only after the background saving thread has finished
                while (activity.frameWriter.isWorking()) {
                    try { Thread.sleep(100); } catch (InterruptedException e) { }
                }
                activity.setState(VideoImportState.Analyzing);
                activity.recorder.startAnalyze(params);
            } else { // 2. NOT ENOUGH FILES
                activity.resetToReady();
                activity.decoderView.seekTo(activity.startTargetMillis);
            }
            break;
        case Pause:
        case Preview:
        case Unknown:
            // In the preview states, a finished seek returns to the start, showing the cached
            // frame and then clearing it for recapture.
            activity.seekBar.setValueRange(4000, 4000);
            activity.decoderView.seekTo(activity.startTargetMillis);
            activity.decoderView.advanceFrame();
            activity.drawPreviewFrame();
            activity.previewBitmap = null;
            break;
        default:
            // do nothing.
            break;
        }
    }

    @Override
    public final void onError() {
        AppUtils.createErrorDialog(activity).show();
    }
}
