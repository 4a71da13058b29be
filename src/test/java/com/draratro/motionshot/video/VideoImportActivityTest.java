/*
 * Tests VideoImportActivity, which opens a video from the gallery grid or a share intent, loops a
 * preview from a chosen start, then records a stretch of frames to files, analyses them and opens
 * the editor. The static helpers are shared with the sports import test. movingSquare encodes a
 * known clip with jcodec, squareX gives where its square should be at a time, and squareLeft finds
 * it in a saved frame. runUntil steps the main looper and the Robolectric clock together so
 * background decoding and posted work advance. Tests cover the seek bar, the hold buttons, failed
 * analysis, unreadable and short videos, and back and stop while recording.
 */
package com.draratro.motionshot.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.gallery.ImageGridActivity;
import com.draratro.motionshot.stubs.H264CodecShadow;
import com.draratro.motionshot.stubs.MediaStoreProvider;
import com.draratro.motionshot.stubs.Mp4ExtractorShadow;
import com.draratro.motionshot.stubs.SurfaceViewShadow;
import com.draratro.motionshot.stubs.TextureViewShadow;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Mp4ExtractorShadow.class, H264CodecShadow.class, TextureViewShadow.class, SurfaceViewShadow.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoImportActivityTest {
    // Frames are 160 × 96 at 25 fps, so a frame lasts 40 ms; both sizes are multiples of 16.
    static final int W = 160, H = 96, FPS = 25;

    /** Left edge of the 16 px orange square at t ms: 8 px, then speed px a frame. */
    static double squareX(long t, double speed) {
        // t × FPS / 1000 is the frame index; at 2000 ms and speed 0.6 that is 50 frames, giving 8
        // + 30 = 38 px.
        return 8 + t * FPS / 1000.0 * speed;
    }

    /** An H.264 MP4 of frames frames at 25 fps: an orange square (255, 160, 0) sliding right over black. */
    static File movingSquare(int frames, double speed) throws Exception {
        // The file name includes the frame count, so videos of different lengths get different
        // files, and a repeat call with the same count rewrites the same path.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "square" + frames + ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, FPS);
        for (int i = 0; i < frames; i++) {
            Picture picture = Picture.create(W, H, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            // With jcodec's offset, -128 is zero in every channel, giving a black frame.
            Arrays.fill(rgb, (byte) -128);
            // Rounded from the same formula the tests check against, so squareX at a frame's time
            // predicts the square's saved position.
            int left = (int) Math.round(squareX(i * 1000L / FPS, speed));
            // Rows 40 to 55 hold the square, and squareLeft scans row 48 inside them.
            for (int y = 40; y < 56; y++) {
                for (int x = left; x < left + 16; x++) {
                    // jcodec's bytes are the value less 128
                    rgb[(y * W + x) * 3] = 127;
                    // Blue keeps the fill's -128, which is 0, while red and green come out at 255
                    // and 160.
                    rgb[(y * W + x) * 3 + 1] = 32;
                }
            }
            encoder.encodeNativeFrame(picture);
        }
        // finish completes the file so it can be opened.
        encoder.finish();
        return file;
    }

    /** Left edge of the square in a saved frame (a Bitmap's bytes, 4 a pixel, green second). */
    static int squareLeft(File frame) throws Exception {
        ByteBuffer pixels = ByteBuffer.wrap(Files.readAllBytes(frame.toPath()));
        for (int x = 0; x < W; x++) {
            // Scans row 48, the square's middle; a green value above 80 tells the orange (160)
            // from black.
            if ((pixels.get((48 * W + x) * 4 + 1) & 0xff) > 80) {
                return x;
            }
        }
        // -1 when no pixel in the row passes.
        return -1;
    }

    /**
     * Runs the main looper one task at a time until done holds (a minute at most). With nothing
     * due within 40 ms the clock moves on 40 ms while the app's threads work.
     */
    static void runUntil(BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock deadline makes a stalled app fail with a message instead of hanging.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Duration next = looper.getNextScheduledTaskTime();
            // A zero time means nothing is queued. A task due within 40 ms runs alone, so the
            // condition is checked between tasks.
            if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + 40) {
                looper.runOneTask();
            } else {
                // The short real sleep gives background threads time before the clock jumps one
                // frame length.
                Thread.sleep(1);
                ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            }
        }
    }

    static void touch(View view, int action, int x) {
        long now = SystemClock.uptimeMillis();
        // A single event at the view's vertical middle, with its down time and event time both set
        // to now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        // Recycled after dispatch, since obtain takes it from a pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static VideoImportActivity open(Intent intent) throws Exception {
        VideoImportActivity activity = Robolectric.buildActivity(VideoImportActivity.class, intent).setup().get();
        // A currentTime above 0 means a frame has been shown, so the preview is really playing.
        runUntil(() -> activity.state == VideoImportState.Preview && activity.currentTime > 0);
        return activity;
    }

    static VideoImportActivity share(File video) throws Exception {
        // A share intent carrying the video as EXTRA_STREAM, as another app would send it.
        return open(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video)));
    }

    @Test
    public void videoFromTheGridRecordsFromThePickedStartAndOpensTheEditor() throws Exception {
        // 200 frames at 25 fps make 8 s, with the square moving 0.6 px a frame.
        File video = movingSquare(200, 0.6);
        ContentValues row = new ContentValues();
        row.put("_data", video.getPath());
        row.put("mime_type", "video/mp4");
        // The MediaStore provider is registered before the insert, so the grid has this one video
        // row to show.
        MediaStoreProvider.register();
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Activity record = AppStart.launch();
        record.findViewById(R.id.imageViewVideo).performClick();
        Intent gridIntent = shadowOf(record).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), gridIntent.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, gridIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = (GridView) grid.findViewById(R.id.gridview);
        // Clicking the first cell picks the inserted video, and the grid starts the import.
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        VideoImportActivity activity = open(shadowOf(grid).getNextStartedActivity());
        // 8000 ms is 200 frames × 40 ms.
        assertEquals(8000, activity.videoDuration);

        // A quarter of the seek bar picks 2 s; the preview then resumes there.
        int x = activity.seekBar.progressRect.left + activity.seekBar.progressRect.width() / 4;
        // A down and an up at the same point make a tap; x is a quarter across progressRect, which
        // is 2000 of 8000 ms.
        touch(activity.seekBar, MotionEvent.ACTION_DOWN, x);
        touch(activity.seekBar, MotionEvent.ACTION_UP, x);
        // Waiting past 2500 ms shows the preview resumed from the new start rather than merely
        // stopping.
        runUntil(() -> activity.state == VideoImportState.Preview && activity.currentTime > 2500);
        assertEquals(2000, activity.startTargetMillis);

        activity.findViewById(R.id.imageButtonVideoNext).performClick();
        // Next switches to recording at once.
        assertEquals(VideoImportState.Recording, activity.state);
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Recording runs 4000 ms, covering 2..6 s.
        assertEquals(4000, edit.getLongExtra("duration", 0));
        assertEquals(PixelFormat.toCode(PixelFormat.ABGR_8888), edit.getIntExtra("imageFormat", -1));

        // Every other frame of 2..6 s was saved (frame 0 may be one the decoder held from before
        // the seek), and the analysis follows the square across them.
        File dir = StorageDirs.getCurrentDir(activity);
        int frames = activity.frameCount;
        // Every other frame of 4 s at 25 fps is about 50, and the range allows a few either way.
        assertTrue(frames >= 49 && frames <= 53);
        // Frame 1 is at 2080 ms, two frames after the start: 8 + 52 × 0.6 = 39.2 px.
        assertEquals(squareX(2080, 0.6), squareLeft(new File(dir, "sclip.input.file.1")), 2);
        // The last frame is at 6000 ms: 8 + 150 × 0.6 = 98 px.
        assertEquals(squareX(6000, 0.6), squareLeft(new File(dir, "sclip.input.file." + (frames - 1))), 2);
        SClipResult result = ClipResultHolder.getInstance().getClipResult();
        // The analysis may keep a few frames fewer than were saved.
        assertTrue(result.frameNum >= frames - 4);
        for (int i = 0; i < result.frameNum; i++) {
            SClipFrame frame = (SClipFrame) result.fgFrames.get(i);
            // Analysed frame i lies 80 ms × (i + 1) past the start, and cx is the square's centre,
            // its left edge plus 8; for i = 0 that is 8 + 52 × 0.6 + 8 = 47.2.
            assertEquals(squareX(2000 + 80 * (i + 1), 0.6) + 8, frame.cx, 3);
            // the cut-out subject that the editor draws keeps its colour
            int colour = frame.bmp.getPixel(frame.cx, 48);
            // Red above 200 and blue below 80 rule out black and swapped channels, and the hex
            // value labels a failure.
            assertTrue(Integer.toHexString(colour), Color.red(colour) > 200 && Color.blue(colour) < 80);
        }
    }

    @Test
    public void previewLoopsFourSecondsAndTheHoldButtonsMoveTheStart() throws Exception {
        VideoImportActivity activity = share(movingSquare(200, 0.6));
        // The decoder is a private field of the view, read by reflection.
        VideoDecoder decoder = ReflectionHelpers.getField(activity.decoderView, "player");
        // 40 ms per frame matches 25 fps.
        assertEquals(40, decoder.getFrameDurationMs());
        // The preview plays up to 4 s past the start, then starts over from it.
        long[] latest = { 0 };
        // latest keeps the highest time seen, since currentTime drops back when the loop restarts.
        runUntil(() -> (latest[0] = Math.max(latest[0], activity.currentTime)) >= 4000);
        // Waits for the restart, when the time is back below 1000 after having played.
        runUntil(() -> (latest[0] = Math.max(latest[0], activity.currentTime)) > 0 && activity.currentTime < 1000);
        // The loop never ran past 4 s plus one frame.
        assertTrue(latest[0] <= 4080);

        // Holding forward carries the start along with the playing video, holding rewind
        // steps it back; each release pauses, then resumes the preview.
        View forward = activity.findViewById(R.id.imageButtonForward);
        touch(forward, MotionEvent.ACTION_DOWN, 1);
        // Holding forward pushes the start along until it reaches 2 s.
        runUntil(() -> activity.startTargetMillis >= 2000);
        touch(forward, MotionEvent.ACTION_UP, 1);
        // Releasing the button pauses at once.
        assertEquals(VideoImportState.Pause, activity.state);
        // Kept so the rewind can be measured against it.
        long moved = activity.startTargetMillis;
        runUntil(() -> activity.state == VideoImportState.Preview);
        View rewind = activity.findViewById(R.id.imageButtonRewind);
        touch(rewind, MotionEvent.ACTION_DOWN, 1);
        // Rewind must bring the start more than 500 ms below where forward left it.
        runUntil(() -> activity.startTargetMillis < moved - 500);
        touch(rewind, MotionEvent.ACTION_UP, 1);
        assertEquals(VideoImportState.Pause, activity.state);
        runUntil(() -> activity.state == VideoImportState.Preview);
    }

    @Test
    public void failedAnalysesShowDialogsThatLeadBackToPicking() throws Exception {
        // A 12-frame video ends the recording at 6 frames; the engine keeps 5, too few.
        VideoImportActivity activity = share(movingSquare(12, 3));
        activity.findViewById(R.id.imageButtonVideoNext).performClick();
        // The analysis error dialog appears once the recording ends, so the looper is stepped
        // until it does.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.analyze_error_title), shadowOf(error).getTitle());
        // The positive button returns to a ready preview without starting the editor.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> activity.decoderView.isReady() && activity.state == VideoImportState.Preview);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Frames from the 20th on cannot be written (as on a full card): a partial result.
        VideoImportActivity partial = share(movingSquare(200, 0.6));
        partial.findViewById(R.id.imageButtonVideoNext).performClick();
        // Waits until frames are being written before blocking later file names.
        runUntil(() -> partial.frameCount > 0);
        for (int i = 20; i < 60; i++) {
            // A directory with a child at each frame's path makes writing that frame fail.
            assertTrue(new File(StorageDirs.getCurrentDir(partial), "sclip.input.file." + i + "/x").mkdirs());
        }
        // Waits for a dialog other than the earlier error.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(partial.getString(R.string.analyze_warning_title), shadowOf(warning).getTitle());
        // The negative button on the warning goes back to preview instead of the editor.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> partial.decoderView.isReady() && partial.state == VideoImportState.Preview);
        assertNull(shadowOf(partial).getNextStartedActivity());
    }

    @Test
    public void unreadableAndShortVideos() throws Exception {
        // A video that cannot be opened shows the error.
        Robolectric.buildActivity(VideoImportActivity.class, new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("missing.mp4")))).setup();
        // Opening fails during background work, so the looper is stepped until the dialog appears.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.other_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // An 800 ms video records from its start, not from before it.
        VideoImportActivity activity = share(movingSquare(20, 3));
        activity.findViewById(R.id.imageButtonVideoNext).performClick();
        // The 800 ms video is shorter than the recording, so the start stays at 0.
        assertEquals(0, activity.startTargetMillis);
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // 760 ms is 19 gaps of 40 ms between 20 frames.
        assertEquals(760, shadowOf(activity).getNextStartedActivity().getLongExtra("duration", 0));
    }

    @Test
    public void backAndStopDuringRecording() throws Exception {
        VideoImportActivity activity = share(movingSquare(200, 0.6));
        activity.findViewById(R.id.imageButtonVideoNext).performClick();
        runUntil(() -> activity.frameCount > 5);
        // Back while recording stops it and returns to preview rather than finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        runUntil(() -> activity.decoderView.isReady() && activity.state == VideoImportState.Preview);

        // Recording again; the stop button works once 500 ms are recorded and ends it early.
        activity.findViewById(R.id.imageButtonVideoNext).performClick();
        // Stop is disabled right after recording starts and becomes enabled once 500 ms are
        // recorded.
        assertFalse(activity.captureButton.isEnabled());
        runUntil(() -> activity.captureButton.isEnabled());
        activity.captureButton.performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        long duration = shadowOf(activity).getNextStartedActivity().getLongExtra("duration", 0);
        // Ends soon after 500 ms, well before the 4 s length.
        assertTrue(duration > 500 && duration < 700);

        // Back outside recording releases the decoder and leaves.
        VideoImportActivity again = share(movingSquare(200, 0.6));
        again.onBackPressed();
        // Back outside recording releases the decoder as well as finishing.
        assertFalse(again.decoderView.isReady());
        assertTrue(again.isFinishing());
    }
}
