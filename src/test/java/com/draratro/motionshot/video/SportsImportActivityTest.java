/*
 * Tests the sports import. Another app sends a tennis intent naming a video, a time window and a
 * width cap. SportsImportActivity decodes that window into frame files, analyses them and forwards
 * to SportsEditActivity with the caller's destination, file name and impact time. On a first
 * launch a terms dialog comes first: accepting clears the first-launch flag and goes on, declining
 * leaves at once. Videos come from the VideoImportActivityTest helpers, and runUntil steps the
 * looper and clock while decoding runs; codec, extractor and view shadows let media work run under
 * Robolectric.
 */
package com.draratro.motionshot.video;

import static com.draratro.motionshot.video.VideoImportActivityTest.W;
import static com.draratro.motionshot.video.VideoImportActivityTest.movingSquare;
import static com.draratro.motionshot.video.VideoImportActivityTest.runUntil;
import static com.draratro.motionshot.video.VideoImportActivityTest.squareLeft;
import static com.draratro.motionshot.video.VideoImportActivityTest.squareX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.edit.SportsEditActivity;
import com.draratro.motionshot.stubs.H264CodecShadow;
import com.draratro.motionshot.stubs.Mp4ExtractorShadow;
import com.draratro.motionshot.stubs.SurfaceViewShadow;
import com.draratro.motionshot.stubs.TextureViewShadow;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Mp4ExtractorShadow.class, H264CodecShadow.class, TextureViewShadow.class, SurfaceViewShadow.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportsImportActivityTest {

    /** A first launch (the settings are cached across tests, so set it here). */
    @Before
    public void firstLaunch() {
        // commit writes synchronously, so the activity built next sees the flag.
        AppUtils.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("first_launch", true).commit();
    }

    /** The intent another app sends: decode startTime..startTime+importDuration of video. */
    static Intent tennis(File video, int startTime, int importDuration, int maxWidth) {
        // Impact time, destination and file name are fixed, so only the window and the width cap
        // vary between tests.
        return new Intent("com.draratro.motionshot.action.import.TENNIS")
                .putExtra("uri", Uri.fromFile(video).toString()).putExtra("startTime", startTime)
                .putExtra("impactTime", 1500).putExtra("importDuration", importDuration)
                .putExtra("targetDestination", "/sdcard/Swings").putExtra("targetFileName", "swing.gif")
                .putExtra("maxResolutionWidth", maxWidth);
    }

    static SportsImportActivity start(Intent intent) {
        // Resolving through the package manager checks that the manifest routes the tennis action
        // to this activity.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(SportsImportActivity.class.getName(), name);
        return Robolectric.buildActivity(SportsImportActivity.class, intent).setup().get();
    }

    @Test
    public void tennisIntentSavesTheWindowAndOpensTheSportsEditorForTheCaller() throws Exception {
        // 150 frames at 25 fps make a 6 s video, with the square moving 1.5 px a frame.
        File video = movingSquare(150, 1.5);
        SportsImportActivity activity = start(tennis(video, 1000, 2000, 1280));
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.isFirstLaunch(activity));
        // The editor intent is queued only after decoding and analysis, so the looper is stepped
        // until one appears.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SportsEditActivity.class.getName(), edit.getComponent().getClassName());
        // FORWARD_RESULT passes the editor's result back to the app that sent the import, since
        // this activity finishes.
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("/sdcard/Swings", edit.getStringExtra("targetDestination"));
        assertEquals("swing.gif", edit.getStringExtra("targetFileName"));
        assertEquals(1500, edit.getIntExtra("impactTime", 0));
        // Frames reach the editor as ABGR_8888, passed as its integer code.
        assertEquals(PixelFormat.toCode(PixelFormat.ABGR_8888), edit.getIntExtra("imageFormat", -1));
        // Duration is the 2000 ms window, within 80 ms (two frames at 25 fps).
        assertEquals(2000, edit.getLongExtra("duration", 0), 80);
        assertTrue(activity.isFinishing());

        // Every frame of 1..3 s was saved and analysed.
        int frames = activity.frameCount;
        // 2 s at 25 fps is 50 frames, and the range allows a few at the window's edges.
        assertTrue(frames >= 50 && frames <= 53);
        File dir = StorageDirs.getCurrentDir(activity);
        // The first saved frame shows the square at its 1000 ms place: 8 + 25 × 1.5 = 45.5 px,
        // within 3 px.
        assertEquals(squareX(1000, 1.5), squareLeft(new File(dir, "sclip.input.file.0")), 3);
        // The last frame shows the square at 3000 ms: 8 + 75 × 1.5 = 120.5 px.
        assertEquals(squareX(3000, 1.5), squareLeft(new File(dir, "sclip.input.file." + (frames - 1))), 3);
        // The analysis reports frameNum as the saved count less one here.
        assertEquals(frames - 1, ClipResultHolder.getInstance().getClipResult().frameNum);
    }

    @Test
    public void termsWindowEndAndResolutionRules() throws Exception {
        File video = movingSquare(150, 1.5);
        // Declining the terms leaves at once, with nothing decoded.
        SportsImportActivity declined = start(tennis(video, 1000, 2000, 1280));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        // The decoder view never became ready, so nothing was decoded.
        assertFalse(declined.decoderView.isReady());
        // Declining leaves the first-launch flag set, so the terms would show again.
        assertTrue(AppUtils.isFirstLaunch(declined));

        // Once accepted, no terms again; a window past the video's end stops there; the frame
        // width keeps to maxResolutionWidth, sizes in multiples of 16.
        AppUtils.markFirstLaunchDone(declined, false);
        // Reset so that the null check below sees only dialogs from the new activity.
        ShadowAlertDialog.reset();
        // A 5000..7000 ms window on a 6 s video is cut at the end, giving 1000 ms. With a 96 px
        // cap, 160 × 96 scales to 96 × 57.6, and the height is kept at the multiple of 16 below,
        // which is 48.
        SportsImportActivity activity = start(tennis(video, 5000, 2000, 96));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1000, shadowOf(activity).getNextStartedActivity().getLongExtra("duration", 0), 80);
        assertEquals(96, ClipResultHolder.getInstance().getClipResult().width);
        assertEquals(48, ClipResultHolder.getInstance().getClipResult().height);

        // An 800 ms video is taken from its start, not from before it.
        SportsImportActivity brief = start(tennis(movingSquare(20, 3), 0, 2000, 1280));
        // 20 frames at 25 fps last 800 ms, so a 2 s window from 0 takes the whole video.
        runUntil(() -> shadowOf(brief).peekNextStartedActivity() != null);
        assertEquals(0, brief.startTimeMillis);
        // 760 ms is 19 gaps of 40 ms between the first and last of 20 frames, within 40 ms.
        assertEquals(760, shadowOf(brief).getNextStartedActivity().getLongExtra("duration", 0), 40);
    }
}
