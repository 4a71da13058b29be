/*
 * Robolectric tests that drive the record screen through launch, terms and guide, live preview
 * with its trail overlay, focus, recording, analysis, replay of dumped frames and its error
 * dialogs. Helpers build NV21 frames of a bright square moving over a still checkered background,
 * hand them to the camera shadow or write them as a dump with an info.json, and end pending auto
 * focus by resetting the shadow's fields. Each test begins in a fresh process set up by
 * freshProcess, and returningUser must run before launch to skip the terms. The analysis runs on
 * its own thread, so tests alternate real sleeps with advancing the main looper until its state
 * changes or a dialog appears.
 */
package com.draratro.motionshot.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.ImageConverter;
import com.draratro.motionshot.engine.PreviewAnalyzer;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.gallery.ImageGridActivity;
import com.draratro.motionshot.setting.GuideActivity;
import com.draratro.motionshot.setting.SettingActivity;
import com.draratro.motionshot.stubs.MediaStoreProvider;
import com.draratro.motionshot.stubs.SurfaceViewShadow;
import com.draratro.motionshot.stubs.TextureViewShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives real pixels in drawn views and bitmaps, which drawnArea, colour and
 * the overlay checks read; the two custom shadows stand in for the preview's texture and surface
 * views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { TextureViewShadow.class, SurfaceViewShadow.class })
public class RecordActivityTest {

    // Edge in pixels of the moving square, used both to draw it in frame and to compute the
    // expected foreground boxes.
    private static final int SIDE = 24;

    // Set anew before each test and used for preferences, system services and resources.
    private Application app;

    /** Each test is a new process: the app's statics start empty, as they would. */
    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        AppStart.newProcess();
    }

    /** A user who has launched this version before: no terms, no what's-new page. */
    private void returningUser() {
        // commit writes synchronously, so the launch that follows already reads these values; the
        // stored version code equals the current one.
        AppUtils.getSettingsPrefs(app).edit().putBoolean("first_launch", false)
                .putInt("version_code", AppUtils.getVersionCode(app)).commit();
    }

    /** A preview frame (NV21) of a checkered still background with a bright square at (x, y). */
    static byte[] frame(int w, int h, int x, int y) {
        // NV21 holds a full luma plane and a half-size interleaved chroma plane, so 320x240 gives
        // 76800 + 38400 = 115200 bytes.
        byte[] f = new byte[w * h * 3 / 2];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // The square covers columns x to x + SIDE - 1 and rows y to y + SIDE - 1.
                boolean in = col >= x && col < x + SIDE && row >= y && row < y + SIDE;
                // Luma 235 inside the square; outside, 8x8 checkers alternate 60 and 100, for
                // example col 8, row 0 gives (1 + 0) % 2 = 1, so 100.
                f[row * w + col] = (byte) (in ? 235 : 60 + ((col / 8 + row / 8) % 2) * 40);
            }
        }
        // Every chroma byte is the neutral 128, so the frame is grey and only luma differs between
        // frames.
        Arrays.fill(f, w * h, f.length, (byte) 128);
        return f;
    }

    /** The camera ends its pending auto focus, as the device does: the request is used up, then reported. */
    static void focusDone(Camera camera) throws InterruptedException {
        // Polls up to 60 times 50 ms, about 3 s, for the app to request auto focus from its own
        // thread.
        ShadowCamera shadow = shadowOf(camera);
        for (int i = 0; i < 60 && !shadow.hasRequestedAutoFocus(); i++) {
            Thread.sleep(50);
        }
        // The app's pending callback is read from the shadow's private field.
        Camera.AutoFocusCallback callback = ReflectionHelpers.getField(shadow, "autoFocusCallback");
        // Request and busy flag are cleared before the callback runs, so a focus the callback
        // requests is seen as new and not as still pending.
        ReflectionHelpers.setField(shadow, "autoFocusCallback", null);
        ReflectionHelpers.setField(shadow, "autoFocusing", false);
        callback.onAutoFocus(true, camera);
        // Runs the work the callback posted to the UI thread.
        idle();
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the UI thread while the analysis runs, until it has ended. */
    static void awaitAnalysis(RecordActivity a) throws InterruptedException {
        // A dialog that differs from this one marks the end of an analysis that stops on an error
        // or warning.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // At most 400 rounds of 50 ms real time, about 20 s, each also moving the looper clock 100
        // ms so delayed UI posts run.
        for (int i = 0; i < 400 && a.mState == RecordState.Analyzing
                && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The camera delivers preview frames of the square moving right, one each 70 ms, as a device would. */
    static void deliverFrames(RecordActivity a, int count, int x0, int step) throws InterruptedException {
        // Frames use the camera's current preview size, so they match what the app allocated for
        // them.
        Camera.Size size = a.mPreview.getPreviewSize();
        for (int i = 0; i < count; i++) {
            // Real 70 ms gaps give the app timestamps spaced like a device's; frame i has the
            // square at x0 + i * step, row 200.
            Thread.sleep(70);
            shadowOf(a.mPreview.camera).invokePreviewCallback(frame(size.width, size.height, x0 + i * step, 200));
            idle();
        }
    }

    /** A frame dump as replay reads it: info.json and NV21 (format 0) or 4:2:2 (1) frames, the one at index missing left out. */
    static File dump(String name, int w, int h, int frames, int step, int missing, int format) throws Exception {
        // The dump lives under the app's external files directory, in a folder named by the test.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "info.json"))) {
            // Geometry, count and format here must agree with the frame files written below.
            out.write(("{\"width\":" + w + ",\"height\":" + h + ",\"frameCount\":" + frames
                    + ",\"duration\":3000,\"isExposureLocked\":false,\"imageFormat\":" + format + "}").getBytes("UTF-8"));
        }
        for (int i = 0; i < frames; i++) {
            if (i != missing) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "sclip.input.file." + i))) {
                    // The square starts at x 10, moves step pixels a frame and sits at row h / 3,
                    // so 80 for a 240-high dump.
                    byte[] f = frame(w, h, 10 + i * step, h / 3), f422 = new byte[w * h * 2];
                    // The 4:2:2 copy is made for every frame but written only when format is 1; a
                    // missing of -1 keeps all frames.
                    ImageConverter.convertYUV420to422(f, w, h, f422, 0);
                    out.write(format == 1 ? f422 : f);
                }
            }
        }
        // Callers pass this folder path to replay.
        return dir;
    }

    /** Another app sends the record screen an intent naming a dump. */
    static RecordActivity replay(File dir) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("dump", dir.getPath());
        // setup runs create, start and resume, so the analysis has begun when this returns.
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    /** The next activity started for a result (Robolectric keeps a second list of all started ones). */
    static ShadowActivity.IntentForResult startedForResult(Activity a) {
        // Consuming the same start from the plain list keeps later getNextStartedActivity checks
        // from seeing it again.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static void click(AlertDialog dialog, int which) {
        // Idling afterwards lets the button's listener finish the work it posts.
        dialog.getButton(which).performClick();
        idle();
    }

    static int drawableId(ImageView view) {
        // The id of the resource the shown drawable was made from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Checks the editor was asked for with the clip: one frame per shot frame but the first and last, boxes on the square. */
    /** The bounds of the picture's drawn (not transparent) pixels, or null. */
    static Rect drawnArea(Bitmap b) {
        // Stays null when every pixel is transparent.
        Rect area = null;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) != 0) {
                    if (area == null) {
                        // Rect is half-open, so one pixel at (3, 4) gives Rect(3, 4, 4, 5).
                        area = new Rect(x, y, x + 1, y + 1);
                    } else {
                        // union grows the bounds to take in this pixel.
                        area.union(x, y);
                    }
                }
            }
        }
        return area;
    }

    /** The colour of a one-colour drawable. */
    int colour(int drawable) {
        // Pixel (1, 1) stands for the whole one-colour drawable.
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(1, 1);
    }

    // Checks the editor was asked for with the clip: one frame per shot frame but the first and
    // last, boxes on the square.
    static void assertEditorWithClip(RecordActivity a, int frames, int x0, int step, int y) {
        ShadowActivity.IntentForResult editor = startedForResult(a);
        assertEquals(EditActivity.class.getName(), editor.intent.getComponent().getClassName());
        // 5965 is the request code the record screen uses for the editor.
        assertEquals(5965, editor.requestCode);
        SClipResult clip = ClipResultHolder.getInstance().getClipResult();
        // The first and last shot frames are dropped, so 20 shot frames give 18.
        assertEquals(frames - 2, clip.frameNum);
        for (int f = 1; f <= clip.frameNum; f++) {
            SClipFrame frame = (SClipFrame) clip.fgFrames.get(f - 1);
            // Clip frame f is shot frame f; with x0 40, step 25 and y 200 the first box is (65,
            // 200) to (89, 224).
            assertEquals(new Rect(x0 + f * step, y, x0 + f * step + SIDE, y + SIDE), frame.fgRect);
            assertTrue(frame.path.endsWith("sclip.output.fg." + f));
        }
    }

    @Test
    public void firstLaunchShowsTermsThenGuideAndFadesTheSplash() throws Exception {
        // No active network while the terms show; the bundled asset checked below is what loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecordActivity a = (RecordActivity) AppStart.launch();
        // One second of looper time lets the terms dialog, posted after launch, appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        WebView eula = (WebView) terms.findViewById(R.id.webViewTerms);
        assertEquals("file:///android_asset/eula/international.txt", shadowOf(eula).getLastLoadedUrl());
        // Accepting clears the first-launch flag and starts the guide for result with code 5964.
        click(terms, AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppUtils.isFirstLaunch(app));
        ShadowActivity.IntentForResult guide = startedForResult(a);
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(5964, guide.requestCode);

        // The guide is built from the very intent the record screen sent, and its OK sets its
        // result.
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide.intent).setup().get();
        guideActivity.findViewById(R.id.buttonGuideOk).performClick();
        View splash = a.findViewById(R.id.relativeLayoutSplash);
        // The splash stays until the guide's result reaches the record screen.
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(a).receiveResult(guide.intent, shadowOf(guideActivity).getResultCode(), shadowOf(guideActivity).getResultIntent());
        // Two seconds cover the splash fade before it becomes GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, splash.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void previewRunsWithTheTrailAndFocusesWhereTapped() throws Exception {
        returningUser();
        RecordActivity a = (RecordActivity) AppStart.launch();
        Camera camera = a.mPreview.camera;
        // A returning user lands straight in Ready with the preview running and the overlay shown.
        assertEquals(RecordState.Ready, a.mState);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, a.mPreview.overlayTexture.getVisibility());

        // the trail: the overlay shows the moving square where it was in the last frames
        PreviewTrailRenderer trail = (PreviewTrailRenderer) a.mPreview.previewCallback;
        Camera.Size size = a.mPreview.getPreviewSize();
        TextureView overlay = a.mPreview.overlayTexture;
        Rect shown = null;
        // Up to 18 frames, the square 30 pixels further right each, until the overlay draws
        // something.
        for (int i = 0; i < 18 && shown == null; i++) {
            Thread.sleep(70);
            shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, 20 + i * 30, 100));
            ((Thread) ReflectionHelpers.getField(trail.analyzer, "mAnalyzeThread")).join();
            if (trail.worker != null) {
                trail.worker.join();
            }
            shown = drawnArea(AppStart.picture(overlay));
        }
        // Scale factors from preview pixels to overlay pixels.
        float sx = overlay.getWidth() / (float) size.width, sy = overlay.getHeight() / (float) size.height;
        assertEquals(100 * sy, shown.top, 1);
        assertEquals(SIDE * sy, shown.height(), 2);
        assertEquals(SIDE * sx, shown.width(), 2);
        // The left edge mapped back to preview pixels is 20 plus a multiple of 30, one of the
        // square's places; for 50, (50 - 20) % 30 = 0.
        assertEquals(0, Math.round(shown.left / sx - 20) % 30, 1);
        // The analyzer keeps exactly its stock count of trail bitmaps once enough frames have
        // passed.
        assertEquals(PreviewAnalyzer.PREVIEW_OBJ_STOCK_COUNT, trail.analyzer.getBitmapList().size());

        // the focus key focuses on the centre
        a.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        a.onKeyUp(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
        assertEquals(new Rect(-50, -50, 50, 50), camera.getParameters().getFocusAreas().get(0).rect);
        // Ending the focus locks it, shows the note and swaps the frame to the focused image.
        focusDone(camera);
        assertEquals(Preview.FOCUSED_LOCK, a.mPreview.getState());
        assertEquals("Focus locked", a.mFocusNotification.getText().toString());
        assertEquals(View.VISIBLE, a.mFocusNotification.getVisibility());
        assertEquals(R.drawable.frame_focused, drawableId(a.mFocusImage));

        // a tap focuses there: the camera's focus area moves to the tap, the frame shows, then the note
        int x = a.mPreview.getWidth() / 4, y = a.mPreview.getHeight() / 4;
        long now = SystemClock.uptimeMillis();
        a.mPreview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        // The touch frame shows as soon as the tap lands, before the focus ends.
        assertEquals(R.drawable.frame_touch, drawableId(a.mFocusImage));
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertTrue(area.centerX() < -400 && area.centerY() < -400);
        focusDone(camera);
        assertEquals(R.drawable.frame_focused, drawableId(a.mFocusImage));
        assertEquals(View.VISIBLE, a.mFocusNotification.getVisibility());
        // The focus note hides itself after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, a.mFocusNotification.getVisibility());
    }

    @Test
    public void shootRecordsFramesAnalysesThemAndOpensTheEditorWithTheClip() throws Exception {
        returningUser();
        RecordActivity a = (RecordActivity) AppStart.launch();
        Camera camera = a.mPreview.camera;
        View shoot = a.findViewById(R.id.buttonShoot);
        shoot.performClick();
        // Shooting requests auto focus twice; each is ended in turn before frames are delivered.
        focusDone(camera);
        focusDone(camera);
        // 20 frames, the square from x 40 moving 25 pixels each.
        deliverFrames(a, 20, 40, 25);
        assertEquals(RecordState.Recording, a.mState);
        // the progress bar: the recording fill from the left, the base track on to the right
        Bitmap bar = AppStart.picture(a.findViewById(R.id.surfaceViewRecordProgress));
        int y = bar.getHeight() / 2;
        // Left end of the bar drawn with the recording fill, right end still the closed base
        // track.
        assertEquals(colour(R.drawable.time_rec_left), bar.getPixel(1, y));
        assertEquals(colour(R.drawable.time_base_right_close), bar.getPixel(bar.getWidth() - 2, y));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewRecording).getVisibility());
        assertEquals("Recording", ((TextView) a.findViewById(R.id.textViewRecordState)).getText().toString());
        // About 1.4 s of 70 ms frames plus set-up gives a time from 1"xx to 7"xx, under the 8"00
        // limit.
        assertTrue(((TextView) a.findViewById(R.id.textViewRecordTime)).getText().toString().matches("[1-7]\"\\d\\d"));
        assertEquals("8\"00", ((TextView) a.findViewById(R.id.textViewRecordEnd)).getText().toString());
        assertEquals(20, a.mFrameCount);

        // The camera key stops recording and starts the analysis.
        a.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        idle();
        assertEquals(RecordState.Analyzing, a.mState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBarAnalyze).getVisibility());
        assertEquals("Analyzing\u2026", ((TextView) a.findViewById(R.id.textViewRecordState)).getText().toString());
        // Each recorded frame has been saved to the current directory as sclip.input.file.N.
        File[] saved = StorageDirs.getCurrentDir(a).listFiles((dir, name) -> name.startsWith("sclip.input.file."));
        assertEquals(20, saved.length);
        View overlay = a.findViewById(R.id.analyzeProgressView);
        // Polls up to 250 times 20 ms, about 5 s, for the analysis overlay to appear.
        for (int i = 0; i < 250 && overlay.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.progressImageView)).getDrawable());
        awaitAnalysis(a);
        assertEquals(RecordState.Analyzed, a.mState);
        assertEditorWithClip(a, 20, 40, 25, 200);
    }

    @Test
    public void analysisResultsChooseTheEditorOrTheDialogs() throws Exception {
        returningUser();
        AppStart.launch();
        // too few frames: the analysis error, whose OK goes back to ready
        RecordActivity few = replay(dump("few", 320, 240, 6, 14, -1, 0));
        awaitAnalysis(few);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Analysis failed", shadowOf(error).getTitle().toString());
        click(error, AlertDialog.BUTTON_POSITIVE);
        assertEquals(RecordState.Ready, few.mState);
        assertNull(shadowOf(few).getNextStartedActivity());

        // frame 9 lost: thread 0 stops there, 13 of 18 frames come back; the warning, Yes opens the editor
        File lost = dump("lost", 320, 240, 20, 14, 9, 0);
        RecordActivity yes = replay(lost);
        awaitAnalysis(yes);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Some frames were lost", shadowOf(warning).getTitle().toString());
        assertEquals(13, ClipResultHolder.getInstance().getClipResult().frameNum);
        // The second message line holds the app's analysis error string.
        assertEquals(app.getString(R.string.analyze_error_message),
                ((TextView) warning.findViewById(R.id.textViewDialogMessage2)).getText().toString());
        click(warning, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5965, startedForResult(yes).requestCode);
        assertEquals(RecordState.Analyzed, yes.mState);

        // No goes back to ready instead
        RecordActivity no = replay(lost);
        awaitAnalysis(no);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(RecordState.Ready, no.mState);
        assertNull(shadowOf(no).getNextStartedActivity());
    }

    @Test
    public void backDuringAnalysisAsksAndOkCancelsToReady() throws Exception {
        returningUser();
        AppStart.launch();
        RecordActivity a;
        // a slow device: the analysis is held at converting its first frame while the user presses Back
        synchronized (ImageConverter.class) {
            a = replay(dump("slow", 320, 240, 16, 18, -1, 0));
            a.onBackPressed();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Stop analysis", shadowOf(ask).getTitle().toString());
            click(ask, AlertDialog.BUTTON_POSITIVE);
            // OK only asks for the stop; the blocked analysis is still running.
            assertEquals(RecordState.Analyzing, a.mState);
        }
        awaitAnalysis(a);
        assertEquals(RecordState.Ready, a.mState);
        assertNull(shadowOf(a).getNextStartedActivity());
        // A cancelled analysis leaves no clip behind.
        assertNull(ClipResultHolder.getInstance().getClipResult());
    }

    @Test
    public void recordingStopsItselfAtTheLimit() throws Exception {
        returningUser();
        RecordActivity a = (RecordActivity) AppStart.launch();
        Camera camera = a.mPreview.camera;
        a.findViewById(R.id.buttonShoot).performClick();
        focusDone(camera);
        focusDone(camera);
        Camera.Size size = a.mPreview.getPreviewSize();
        long start = System.currentTimeMillis();
        int i = 0;
        // A frame each 400 ms for 7.5 s real time, still under the 8 s limit.
        for (; System.currentTimeMillis() - start < 7500; i++) {
            shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, 20 + i * 25, 200));
            idle();
            Thread.sleep(400);
        }
        assertEquals(RecordState.Recording, a.mState);
        // the next frame comes well past the limit: the app times the limit from the first frame but
        // the duration from its switch to recording a moment later, so one just past it could be short
        Thread.sleep(Math.max(0, start + 9000 - System.currentTimeMillis()));
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, 20 + i * 25, 200));
        idle();
        // The late frame is not counted: only the i frames sent before it were recorded.
        assertEquals(i, a.mFrameCount);
        awaitAnalysis(a);
        Intent editor = shadowOf(a).getNextStartedActivity();
        // The editor receives the 8000 ms limit as the duration.
        assertEquals(8000L, editor.getLongExtra("duration", 0));
        assertEquals(a.mFrameCount - 2, ClipResultHolder.getInstance().getClipResult().frameNum);
    }

    @Test
    public void albumVideoAndMenuButtonsOpenTheirScreens() throws Exception {
        returningUser();
        // An album folder with one saved JPEG for the thumbnail to show.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MOTION_SHOT");
        album.mkdirs();
        File saved = new File(album, "Motion_Shot_2014.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The test's media store provider holds the row inserted below, which gets id 1 as the
        // view intent's data shows.
        MediaStoreProvider.register();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, saved.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        RecordActivity a = (RecordActivity) AppStart.launch();

        View thumb = a.findViewById(R.id.relativeLayoutAlbumThumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        thumb.performClick();
        // Tapping the thumbnail views the newest image through its media store address.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://media/external/images/media/1", view.getDataString());
        assertTrue(view.getType().startsWith("image/"));

        a.findViewById(R.id.imageViewVideo).performClick();
        Intent grid = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), grid.getComponent().getClassName());
        // The video button opens the grid in video mode.
        assertEquals("video", grid.getStringExtra("mode"));

        a.findViewById(R.id.imageViewMenu).performClick();
        ShadowActivity.IntentForResult settings = startedForResult(a);
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings are started for result with code 5967.
        assertEquals(5967, settings.requestCode);
    }

    @Test
    public void duringACallTheCallingDialogShowsUntilTheCallEnds() throws Exception {
        returningUser();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone is off-hook before launch, so the calling dialog shows at once.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        RecordActivity a = (RecordActivity) AppStart.launch();
        AlertDialog calling = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("In a call", shadowOf(calling).getTitle().toString());
        assertTrue(calling.isShowing());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Polls up to 40 times 100 ms, about 4 s, for the dialog to close after the call ends.
        for (int i = 0; i < 40 && calling.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(calling.isShowing());
        // The call's end closes this screen and starts a new record screen.
        assertTrue(a.isFinishing());
        assertEquals(RecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the record screen is started again once, not each second after the call
        Thread.sleep(2200);
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void termsCancelNoCameraAndNoStorageCloseTheApp() throws Exception {
        // No returningUser here, so the terms show; cancelling them closes the app and leaves
        // first launch set.
        RecordActivity terms = (RecordActivity) AppStart.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(terms.isFinishing());
        assertTrue(AppUtils.isFirstLaunch(app));

        // the storage goes while the record screen is open (the album folder now leads to a removed
        // card): shooting shows the dialog and records nothing
        returningUser();
        RecordActivity a = (RecordActivity) AppStart.launch();
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MOTION_SHOT");
        // The album folder is replaced by a link to a folder that does not exist.
        album.delete();
        Files.createSymbolicLink(album.toPath(), new File(album.getParentFile(), "removed-card").toPath());
        a.findViewById(R.id.buttonShoot).performClick();
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No storage is available to save to.", shadowOf(storage).getMessage().toString());
        // A refused shoot never asks for focus.
        assertFalse(shadowOf(a.mPreview.camera).hasRequestedAutoFocus());
        // Frames arriving after the refusal are not recorded.
        deliverFrames(a, 3, 40, 25);
        assertEquals(RecordState.Ready, a.mState);
        assertEquals(0, a.mFrameCount);
        click(storage, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        // the camera is disabled by policy: the no-camera dialog, whose OK closes the app
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, "Admin");
        shadowOf(policy).setActiveAdmin(admin);
        // Device policy disables the camera for the next launch.
        policy.setCameraDisabled(admin, true);
        RecordActivity noCamera = (RecordActivity) AppStart.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No camera", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(noCamera.isFinishing());

        // an allowed camera with no preview size the app can use: its set-up fails, and says so
        policy.setCameraDisabled(admin, false);
        Camera.open(0).getParameters().set("preview-size-values", "1920x1080");
        AppStart.launch();
        assertEquals("No camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void replayAnalysesTheDumpedFramesIntoTheEditor() throws Exception {
        returningUser();
        AppStart.launch();
        // 16 frames, the square from x 10 moving 18 pixels at row 80.
        RecordActivity a = replay(dump("replay", 320, 240, 16, 18, -1, 0));
        assertEquals(RecordState.Analyzing, a.mState);
        awaitAnalysis(a);
        assertEditorWithClip(a, 16, 10, 18, 80);
        // the same frames dumped as 4:2:2 give the same clip
        RecordActivity yuv422 = replay(dump("replay422", 320, 240, 16, 18, -1, 1));
        awaitAnalysis(yuv422);
        assertEditorWithClip(yuv422, 16, 10, 18, 80);

        // the card goes while editing: the media store gives no cursor, and back from the editor the
        // ready screen shows no album
        ShadowContentResolver.reset();
        // The editor's OK result returns the screen to Ready.
        shadowOf(a).callOnActivityResult(5965, Activity.RESULT_OK, null);
        assertEquals(RecordState.Ready, a.mState);
        assertEquals(View.INVISIBLE, a.mAlbumThumbLayout.getVisibility());
    }
}
