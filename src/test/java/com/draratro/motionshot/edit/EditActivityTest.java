/*
 * Drives the editor screens end to end under Robolectric with native graphics. Each test builds a
 * clip, opens an editor through open(), then clicks buttons, dispatches touches and reads the
 * shared BaseEditActivity.currentParams and the pixels of the draw view. Drawing runs on another
 * thread, so every step is followed either by settle(), which polls until the draw view has no
 * current or pending effect and then advances the main looper, or by waitUntil(), which alternates
 * real sleeps with looper time until a condition holds. Pixel checks go through square() and
 * lum(), which rescale clip coordinates to any picture size. Fader internals are read by
 * reflection through field().
 */
package com.draratro.motionshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.draratro.motionshot.AppStart.picture;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.common.quantize.GifDecoder;
import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.setting.SettingActivity;
import com.draratro.motionshot.share.ShareManager;
import com.draratro.motionshot.stubs.MediaStoreProvider;
import com.draratro.motionshot.stubs.SurfaceViewShadow;
import com.draratro.motionshot.stubs.TextureViewShadow;
import com.draratro.motionshot.video.PixelFormat;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor on a clip made by the app's analysis (EditTestClip), opened in landscape with the
 * intents the record screen and the sports import send. The surface stand-ins hand the draw view
 * and the faders their surfaces once laid out, and the pictures checked are those the draw view
 * shows; other apps (share targets, the store, an unlock app) are entries in the package manager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land", shadows = { TextureViewShadow.class, SurfaceViewShadow.class })
public class EditActivityTest {
    // Component of the unlock app's service; unlockWith registers it in the package manager, and
    // removeService takes it away again to relock.
    private static final ComponentName UNLOCK = new ComponentName("com.draratro.motionshot.unlock.animation",
            "com.draratro.motionshot.unlock.animation.UnlockService");
    // unlockWith adds an intent filter for this action, so a service query for it finds UNLOCK.
    private static final String UNLOCK_ACTION = "com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection";
    private final Application app = RuntimeEnvironment.getApplication();
    // Every controller built by open(), in opening order; tearDown closes each one, and unlockWith
    // takes the last one as the editor to resume.
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before each test so that the store queries in dataPath and storeRows are answered
        // by MediaStoreProvider.
        MediaStoreProvider.register();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                // A controller whose activity can no longer go through pause, stop and destroy,
                // for example one that has already finished, throws a RuntimeException. The
                // exception is ignored so that the remaining controllers still close.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
    }

    // ---- job 1: open ----

    @Test
    public void recordScreenIntentOpensClipWithDefaultEffect_editActionReopensIt() throws Exception {
        EditActivity a = openEditor();
        // The whole clip is selected at first: frames 0 through 17, eighteen frames in all.
        assertEquals(EffectType.NORMAL, BaseEditActivity.currentParams.type);
        assertEquals(0, BaseEditActivity.currentParams.startFrame);
        assertEquals(17, BaseEditActivity.currentParams.endFrame);
        // every third frame of the clip, over the still background
        Bitmap b = picture(a.drawView);
        // Frames 0 and 15 are both bright; 15 is the last frame that a step of three reaches
        // between 0 and 17.
        assertTrue(square(b, 0) > 200 && square(b, 15) > 200);
        // 140 is an x position in clip pixels, because lum scales it to the picture's width.
        assertTrue(lum(b, 140) < 150);
        // the picture fills the draw view, edge to edge
        assertEquals(255, Color.alpha(b.getPixel(0, b.getHeight() / 2)));
        assertEquals(255, Color.alpha(b.getPixel(b.getWidth() - 1, b.getHeight() / 2)));

        // the record screen brings an open editor back with the EDIT action
        ((ActivityController<EditActivity>) opened.get(0)).newIntent(new Intent("com.draratro.motionshot.action.EDIT")
                .setClassName("com.draratro.motionshot", "com.draratro.motionshot.edit.EditActivity"));
        // settle waits on a.drawView, which the field read gives anew each time, so the draw view
        // made after newIntent is the one awaited.
        settle(a);
        assertFalse(a.isFinishing());
        // the new draw view is drawn once its surface is there
        waitUntil(() -> square(picture(a.drawView), 15) > 200, 5000);
    }

    @Test
    public void sportsImportOpensCentredOnImpact_savesToTargetAndReturnsUri() throws Exception {
        EditTestClip.make(app, 160, 120, false, PixelFormat.ABGR_8888);
        File target = new File(app.getFilesDir(), "out");
        target.mkdirs();
        // The extras the sports import sends: clip length and impact time, where to write and
        // under which name, and the clip's pixel format as its code.
        Intent intent = new Intent(app, SportsEditActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("duration", 4000L).putExtra("impactTime", 2000)
                .putExtra("targetDestination", target.getPath()).putExtra("targetFileName", "shot.jpg")
                .putExtra("isShowFailedFrame", true).putExtra("imageFormat", PixelFormat.toCode(PixelFormat.ABGR_8888));
        SportsEditActivity a = open(SportsEditActivity.class, intent);
        // one second each side of the impact at 2 of 4 seconds, over 18 frames
        assertEquals(EffectType.STRIPE_V, BaseEditActivity.currentParams.type);
        // Frames 4 to 13 are ten of the eighteen frames, around frame 9, where 2 of 4 seconds
        // falls (2/4 × 18 = 9).
        assertEquals(4, BaseEditActivity.currentParams.startFrame);
        assertEquals(13, BaseEditActivity.currentParams.endFrame);
        // Seven cells, which is the 1 × 7 layout that assertLayout checks for STRIPE_V in the
        // still-effects test.
        assertEquals(7, BaseEditActivity.currentParams.gridPreset.cells.size());

        a.saveButton.performClick();
        // Saving from the sports import finishes the activity with a result, instead of staying
        // open as the plain editor does.
        waitUntil(a::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Uri uri = shadowOf(a).getResultIntent().getData();
        File saved = new File(target, "shot.jpg");
        // The returned URI resolves in the media store to exactly
        // targetDestination/targetFileName.
        assertEquals(saved.getPath(), dataPath(uri));
        // The file decodes at the clip's width of 160, so it is saved at full size.
        assertEquals(160, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    // ---- job 2: still effects ----

    @Test
    public void effectListOpensAndEachStillEffectIsDrawn() throws Exception {
        EditActivity a = openEditor();
        // the fade the list starts on the time fader takes its 200 ms
        long fading = System.currentTimeMillis();
        // startFadeThread is called directly with 200 ms; the fader's alpha reaching 0 marks the
        // end of the fade.
        a.timeRangeView.startFadeThread(200, ModeConstants.secondMode);
        waitUntil(() -> a.timeRangeView.alpha == 0, 3000);
        // At least 180 ms must have passed, which leaves a little slack below 200 for clock
        // granularity.
        assertTrue(System.currentTimeMillis() - fading >= 180);
        // The open button reacts to ACTION_DOWN alone, so a press with no release is enough to
        // open the list.
        touch(a.effectOpenButton, MotionEvent.ACTION_DOWN, 5, 5);
        idle(300);
        assertEquals(EditMode.EFFECT, a.currentScreen);
        assertEquals(View.VISIBLE, a.effectCloseButton.getVisibility());
        assertEquals(View.INVISIBLE, a.headerLayout.getVisibility());

        Bitmap b = pick(a, R.id.imageViewFadeIn);
        // Fade in: the first frame's square must be at least 100 darker than frame 15's.
        assertTrue(square(b, 0) + 100 < square(b, 15));
        b = pick(a, R.id.imageViewFadeOut);
        assertTrue(square(b, 0) > square(b, 15) + 100);
        b = pick(a, R.id.imageViewDisappear);
        // Disappear leaves both the first and the last drawn squares dim.
        assertTrue(square(b, 0) < 150 && square(b, 15) < 150);
        // a frame whose picture cannot be read drops the cells, and the grid is still drawn
        new File(FrameCompositor.getOriginPath(0)).delete();
        assertOneSubjectPerCell(pick(a, R.id.imageViewGrid));
        // assertLayout compares its first number with gridPreset.columns and its second with rows,
        // so the grid here is 2 columns of 4.
        assertLayout(2, 4);
        assertOneSubjectPerCell(pick(a, R.id.imageViewStripeV));
        assertLayout(1, 7);
        assertOneSubjectPerCell(pick(a, R.id.imageViewStripeH));
        assertLayout(7, 1);
        b = pick(a, R.id.imageViewNormal);
        // Picking Normal sets the effect type back, and the first frame is drawn again.
        assertEquals(EffectType.NORMAL, BaseEditActivity.currentParams.type);
        assertTrue(square(b, 0) > 200);

        touch(a.effectCloseButton, MotionEvent.ACTION_DOWN, 5, 5);
        idle(300);
        assertEquals(EditMode.MAIN, a.currentScreen);
        assertEquals(View.VISIBLE, a.effectOpenButton.getVisibility());
    }

    // ---- job 3: animated effects ----

    @Test
    public void animatedEffectsPlayInALoop() throws Exception {
        EditActivity a = openEditor();
        // Each of the three animated effects is checked in turn, and the draw view must be
        // animating right after the pick.
        for (int id : new int[] { R.id.imageViewAnimation, R.id.imageViewLoopanim, R.id.imageViewFadeanim }) {
            pick(a, id);
            assertTrue(a.drawView.isAnimating());
            // The array lets the lambda keep the last frame index it read between polls.
            int[] seen = { a.drawView.currentFrame, 0 };
            waitUntil(() -> {
                int f = a.drawView.currentFrame;
                // A frame index lower than the one read before means playback passed the last
                // frame and started over. For example, the readings 14, 17, 2 report a wrap at 2.
                boolean wrapped = f < seen[0];
                seen[0] = f;
                return wrapped;
            }, 8000);
        }
    }

    // ---- job 4: faders ----

    @Test
    public void fadersSetStepTimeRangeSpeedStripesAndGridPan() throws Exception {
        EditActivity a = openEditor();
        VerticalFaderLayout faders = a.faderLayout;
        // The object-count fader; where its steps sit is known only from its private fields, read
        // by reflection.
        ObjectVolumeFaderView count = faders.objectVolumeFader;

        // object count: the sixth step from the top draws every sixth frame
        Rect pointer = rect(count, "pointCloseRect");
        Rect slider = rect(count, "sliderRect");
        // The finger goes from the pointer to slider.top + 5 × stepHeight, that is, the sixth step
        // counting the top as the first. stepHeight is a Double field, hence the cast.
        drag(count, count.getCenterX(), pointer.centerY(), count.getCenterX(), (int) (slider.top + 5 * (Double) field(count, "stepHeight")));
        settle(a);
        assertEquals(6, BaseEditActivity.currentParams.frameStep);
        Bitmap b = picture(a.drawView);
        // With a step of six, frame 6 is drawn, and frame 3, not a multiple of six, stays dark.
        assertTrue(square(b, 6) > 200 && square(b, 3) < 150);

        // time range: the left handle dragged to the middle
        Rect left = rect(a.timeRangeView, "handleLeftRect");
        // The left handle moves right by half the width of the usable track.
        drag(a.timeRangeView, left.centerX(), left.centerY(), left.centerX() + rect(a.timeRangeView, "usableRect").width() / 2, left.centerY());
        settle(a);
        assertEquals(9, BaseEditActivity.currentParams.startFrame);
        assertEquals(17, BaseEditActivity.currentParams.endFrame);
        // Moving a handle switches to the TIME screen, which fills in the start and end labels.
        assertEquals(EditMode.TIME, a.currentScreen);
        // 0"65 is exactly half of 1"30, which matches a start at frame 9 of the clip's 18 frames.
        assertEquals("0\"65", a.startTimeView.getText().toString());
        assertEquals("1\"30", a.endTimeView.getText().toString());
        // Frame 0 is now outside the range, so its square is dark.
        assertTrue(square(picture(a.drawView), 0) < 150);
        // After 3500 ms of looper time the TIME screen closes by itself, and the start label is
        // cleared.
        idle(3500);
        assertEquals(EditMode.MAIN, a.currentScreen);
        assertEquals("", a.startTimeView.getText().toString());

        // an animated effect shows the count/speed button; it flips the count fader to the speed fader
        pick(a, R.id.imageViewAnimation);
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameFaderCtrlButton).getVisibility());
        // objectCountButton swaps in the speed fader; 700 ms of looper time lets the swap finish.
        touch(faders.objectCountButton, MotionEvent.ACTION_DOWN, 5, 5);
        idle(700);
        assertEquals(View.VISIBLE, faders.objectSpeedFader.getVisibility());
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, faders.speedButton.getVisibility());
        ObjectSpeedFaderView speed = faders.objectSpeedFader;
        Rect sp = rect(speed, "pointCloseRect");
        Rect ss = rect(speed, "sliderRect");
        // The bottom of the slider gives a speedFactor of -2 and the top gives 2, the two ends of
        // the speed range.
        drag(speed, sp.centerX(), sp.centerY(), sp.centerX(), ss.bottom);
        settle(a);
        assertEquals(-2.0f, BaseEditActivity.currentParams.speedFactor, 1e-6);
        drag(speed, sp.centerX(), ss.bottom, sp.centerX(), ss.top);
        settle(a);
        assertEquals(2.0f, BaseEditActivity.currentParams.speedFactor, 1e-6);
        // a drag the parent takes over ends as a release does, and its repeat timer stops
        Rect top = rect(speed, "pointCloseRect");
        touch(speed, MotionEvent.ACTION_DOWN, top.centerX(), top.centerY());
        // A press on the speed fader's pointer shows the OBJECT_COUNT screen, the same screen the
        // count fader uses.
        assertEquals(EditMode.OBJECT_COUNT, a.currentScreen);
        touch(speed, MotionEvent.ACTION_CANCEL, top.centerX(), top.centerY());
        assertNull(field(speed, "timer"));
        assertEquals(EditMode.MAIN, a.currentScreen);
        touch(faders.speedButton, MotionEvent.ACTION_DOWN, 5, 5);
        idle(700);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(View.GONE, speed.getVisibility());
        Rect at = rect(count, "pointCloseRect");
        // The count fader, shown again, also returns to MAIN when its press is cancelled.
        touch(count, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        touch(count, MotionEvent.ACTION_CANCEL, at.centerX(), at.centerY());
        assertEquals(EditMode.MAIN, a.currentScreen);

        // stripes: the top step gives eight
        pick(a, R.id.imageViewStripeV);
        assertEquals(View.VISIBLE, faders.stripeFader.getVisibility());
        Rect stripePointer = rect(faders.stripeFader, "pointCloseRect");
        int x = faders.stripeFader.getCenterX();
        drag(faders.stripeFader, x, stripePointer.centerY(), x, rect(faders.stripeFader, "sliderRect").top);
        settle(a);
        // The top step of the stripe fader gives one column of eight cells.
        assertLayout(1, 8);

        // grid: dragging the first cell pans the frame inside it
        pick(a, R.id.imageViewGrid);
        assertEquals(View.VISIBLE, faders.gridFader.getVisibility());
        // The same cell object is checked again after the drag, so the pan must change it in
        // place.
        com.draratro.motionshot.edit.grid.GridCell first =
                (com.draratro.motionshot.edit.grid.GridCell) BaseEditActivity.currentParams.gridPreset.cells.get(0);
        assertEquals(0, first.cellPoints.offset.x);
        // A rightward drag of 80 pixels leaves a negative x offset, so the offset moves opposite
        // to the finger.
        drag(a.drawView, 20, 20, 100, 20);
        settle(a);
        assertTrue(first.cellPoints.offset.x < 0);
        // Panning a cell keeps the effect on GRID.
        assertEquals(EffectType.GRID, BaseEditActivity.currentParams.type);

        // a drag that starts on the moved handle takes it; pushed onto the right one it keeps the last two frames
        pick(a, R.id.imageViewNormal);
        // handleLeftRect is read again because the handle has moved earlier in this test.
        left = rect(a.timeRangeView, "handleLeftRect");
        int right = rect(a.timeRangeView, "usableRect").right;
        drag(a.timeRangeView, left.centerX(), left.centerY(), right, left.centerY());
        settle(a);
        // Pushed past the right handle, the start stops at 16, one frame before the end at 17.
        assertEquals(16, BaseEditActivity.currentParams.startFrame);
        assertEquals(17, BaseEditActivity.currentParams.endFrame);
        // releases that draw nothing new still hide the time screen: pushed onto it again, and a
        // finger resting on the handle before it lifts
        left = rect(a.timeRangeView, "handleLeftRect");
        // This push changes nothing, since the start is already 16, yet the release still has to
        // show the TIME screen and then hide it.
        drag(a.timeRangeView, left.centerX(), left.centerY(), right, left.centerY());
        assertHidesTimeScreen(a);
        touch(a.timeRangeView, MotionEvent.ACTION_DOWN, left.centerX(), left.centerY());
        touch(a.timeRangeView, MotionEvent.ACTION_UP, left.centerX(), left.centerY());
        assertHidesTimeScreen(a);
        // and a cancelled touch ends like a release, its scheduler shut down
        touch(a.timeRangeView, MotionEvent.ACTION_DOWN, left.centerX(), left.centerY());
        touch(a.timeRangeView, MotionEvent.ACTION_CANCEL, left.centerX(), left.centerY());
        // The field is read as an ExecutorService; isShutdown shows that the cancel path shut it
        // down.
        assertTrue(((java.util.concurrent.ExecutorService) field(a.timeRangeView, "scheduler")).isShutdown());
        assertHidesTimeScreen(a);
    }

    @Test
    public void fadersMadeInCodeTakeAPressBeforeAnyListener() throws Exception {
        // Built on a bare Activity, with no editor and no listener set, so the fader alone must
        // claim the press.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (FaderTextureView f : new FaderTextureView[] { new ObjectSpeedFaderView(a), new ObjectVolumeFaderView(a) }) {
            // setContentView gives the fader a 400 × 700 size, and idling the looper lays it out
            // before pointCloseRect is read.
            a.setContentView(f, new ViewGroup.LayoutParams(400, 700));
            shadowOf(Looper.getMainLooper()).idle();
            Rect pointer = rect(f, "pointCloseRect");
            long now = SystemClock.uptimeMillis();
            // dispatchTouchEvent returns true only if the fader consumed the ACTION_DOWN on its
            // pointer.
            assertTrue(f.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pointer.centerX(), pointer.centerY(), 0)));
        }
    }

    // ---- job 5: save ----

    @Test
    public void savesStillAsJpegAndAnimationAsGif_thenShares() throws Exception {
        EditActivity a = openEditor();
        pick(a, R.id.imageViewFadeOut);
        a.saveButton.performClick();
        // The test treats engine turning null as the end of the save.
        waitUntil(() -> a.engine == null, 10000);
        Uri jpegUri = BaseEditActivity.currentParams.contentUri;
        assertEquals(app.getString(R.string.edit_saved_message_jpeg), toastText());
        File jpeg = new File(dataPath(jpegUri));
        // Stills are saved to MOTION_SHOT in the public Pictures directory on external storage.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MOTION_SHOT"),
                jpeg.getParentFile());
        assertTrue(jpeg.getName().endsWith(".jpg"));
        Bitmap still = BitmapFactory.decodeFile(jpeg.getPath());
        // In the saved JPEG too, fade out keeps the first frame brighter than frame 15, here by at
        // least 80.
        assertTrue(square(still, 0) > square(still, 15) + 80);
        // the share dialog follows the saved toast
        idle(1100);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.linearLayoutShareItem) != null);
        share.dismiss();
        // an effect already saved goes straight to share
        a.saveButton.performClick();
        assertNotEquals(share, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One row in the store means the second press did not save the same effect again.
        assertEquals(1, storeRows());
        ShadowDialog.getLatestDialog().dismiss();

        // Animated effects are locked, so the unlock service is bound before picking one.
        unlockWith("com.draratro.motionshot.Animation");
        pick(a, R.id.imageViewAnimation);
        a.saveButton.performClick();
        // An animation save shows a ProgressDialog at once, unlike the still save.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitUntil(() -> a.engine == null, 30000);
        assertEquals(app.getString(R.string.edit_saved_message_gif), toastText());
        String gif = dataPath(BaseEditActivity.currentParams.contentUri);
        assertTrue(gif.endsWith(".gif"));
        GifDecoder decoder = new GifDecoder();
        // The test requires read to return 0 before it inspects the frames.
        assertEquals(0, decoder.read(new FileInputStream(gif)));
        // the finished trail, then the clip frame by frame
        assertEquals(18, decoder.getFrameCount());
        assertEquals(160, decoder.getWidth());
        assertTrue(square(decoder.getFrame(0), 15) > 200);
        // GIF frame 1 is dark at clip frame 3, so the frames after the first show one square each,
        // not the trail.
        assertTrue(square(decoder.getFrame(1), 3) < 150);
        for (int f = 1; f < 18; f++) {
            // GIF frame f, for f from 1 to 17, must show the square of clip frame f − 1.
            assertTrue("frame " + f, square(decoder.getFrame(f), f - 1) > 200);
        }
    }

    @Test
    public void cancelledSaveRemovesFile() throws Exception {
        EditActivity a = openEditor();
        unlockWith("com.draratro.motionshot.Animation");
        pick(a, R.id.imageViewLoopanim);
        List<Runnable> background = new ArrayList<>();
        // The AsyncTask's background work is collected in the list instead of being run, so the
        // cancel below happens before any encoding starts.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        a.saveButton.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The negative button of the progress dialog cancels the save.
        click(progress, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(progress.isShowing());
        // The held background work then runs on a thread of its own after the cancel, with up to
        // 30 s to finish.
        Thread worker = new Thread(background.get(0));
        worker.start();
        worker.join(30000);
        waitUntil(() -> a.engine == null, 5000);
        assertEquals(app.getString(R.string.edit_save_canceled_message), toastText());
        // A cancelled save leaves no store row, no file in the folder and no content URI.
        assertEquals(0, storeRows());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MOTION_SHOT");
        assertEquals(0, dir.list().length);
        assertNull(BaseEditActivity.currentParams.contentUri);
    }

    // ---- job 6: share ----

    @Test
    public void shareDialogListsSendAppsThreeToARowAndSendsTheFile() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five send apps, labelled App 0 to App 4.
            installSendApp("com.example.app" + i, "App " + i);
        }
        EditActivity a = openEditor();
        a.saveButton.performClick();
        waitUntil(() -> a.engine == null, 10000);
        idle(1100);
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutShareItem);
        // Five apps fill two rows, three and then two, listed from App 4 down to App 0.
        assertEquals(2, rows.getChildCount());
        assertEquals("App 4 App 3 App 2", labels((ViewGroup) rows.getChildAt(0)));
        assertEquals("App 1 App 0", labels((ViewGroup) rows.getChildAt(1)));

        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(new ComponentName("com.example.app1", "com.example.app1.SendActivity"), sent.getComponent());
        assertEquals(BaseEditActivity.currentParams.contentUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app is granted read access to the content URI it is sent.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void tumblrGetsLargeAnimationReencodedUnderOneMiB() throws Exception {
        installSendApp("com.tumblr", "Tumblr");
        // A 320 × 240 clip in YUV_420, twice the default size each way, so the saved GIF exceeds 1
        // MiB (1048576 bytes).
        EditTestClip.make(app, 320, 240, true, PixelFormat.YUV_420);
        EditActivity a = open(EditActivity.class, EditTestClip.editIntent(app, 1300));
        unlockWith("com.draratro.motionshot.Animation");
        pick(a, R.id.imageViewAnimation);
        a.saveButton.performClick();
        waitUntil(() -> a.engine == null, 60000);
        Uri saved = BaseEditActivity.currentParams.contentUri;
        assertTrue(new File(dataPath(saved)).length() > 1048576);
        idle(1100);
        Thread.sleep(1100); // file names carry the second of the save: a real user takes longer than that

        // from the editor the effect is drawn again under the limit
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutShareItem);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertReencodedFor(a, saved);

        // from the gallery (a saved file, no effect to draw) the file is decoded and encoded again
        ClipEffect file = new ClipEffect();
        // Only the type and contentUri are set, and enabled is false, so the share path has just
        // the saved file to work from.
        file.type = EffectType.ANIMATION;
        file.contentUri = saved;
        file.enabled = false;
        // Another second passes so that this re-encoded file gets a name different from the one
        // made above.
        Thread.sleep(1100);
        Dialog gallery = ShareManager.createShareDialog(a, file).show();
        rows = (ViewGroup) gallery.findViewById(R.id.linearLayoutShareItem);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertReencodedFor(a, saved);
    }

    // ---- job 7: discard, settings ----

    @Test
    public void backAsksToDiscard_cancelResumesPreview_okReleasesClip_settingsOpen() throws Exception {
        EditActivity a = openEditor();
        pick(a, R.id.imageViewLoopanim);
        // onKeyDown returns true: the editor consumes Back and asks before discarding, instead of
        // closing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.edit_back_title), shadowOf(dialog).getTitle().toString());
        // The animation pauses while the discard dialog is open, and the negative button restarts
        // it.
        assertFalse(a.drawView.isAnimating());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitUntil(a.drawView::isAnimating, 3000);

        a.findViewById(R.id.imageViewEditSetting).performClick();
        // Settings is started for a result, not with a plain start.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        a.findViewById(R.id.imageButtonEditRetake).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming Retake finishes the editor and clears the clip result held in
        // ClipResultHolder.
        assertTrue(a.isFinishing());
        assertNull(ClipResultHolder.getInstance().getClipResult());
    }

    // ---- job 8: animation unlock ----

    @Test
    public void animationsStayLockedUnlessTheBoughtUnlockAppAnswers() throws Exception {
        EditActivity a = openEditor();
        View billing = a.findViewById(R.id.relativeLayoutEditInAppBilling);
        pick(a, R.id.imageViewAnimation);
        // Locked means the billing layout is visible and save is disabled; a still effect such as
        // Normal enables save again.
        assertLocked(a, true);
        pick(a, R.id.imageViewNormal);
        assertLocked(a, false);
        pick(a, R.id.imageViewFadeanim);
        assertLocked(a, true);

        // the warning leads to the unlock app's store page
        a.findViewById(R.id.buttonEditInAppBilling).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page requested is the unlock app's package on the market scheme.
        assertEquals(Uri.parse("market://details?id=com.draratro.motionshot.unlock.animation"), store.getData());

        // an app answering another name does not unlock; the bought one does; removing it locks again
        unlockWith("com.example.Animation");
        assertLocked(a, true);
        unlockWith("com.draratro.motionshot.Animation");
        assertLocked(a, false);
        assertEquals(View.INVISIBLE, billing.getVisibility());
        shadowOf(app.getPackageManager()).removeService(UNLOCK);
        // After the service is removed, a pause and resume alone relocks the animations.
        resume(a);
        assertLocked(a, true);
    }

    // ---- helpers ----

    private EditActivity openEditor() throws Exception {
        // Builds the default clip and opens it with the intent from EditTestClip.editIntent.
        EditTestClip.make(app);
        return open(EditActivity.class, EditTestClip.editIntent(app, 1300));
    }

    private <T extends BaseEditActivity> T open(Class<T> type, Intent intent) throws Exception {
        // setup takes the activity through create, start and resume; idle(0) then runs the work
        // queued on the main looper, and settle waits for the first drawing.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle(0);
        settle(controller.get());
        return controller.get();
    }

    private void resume(EditActivity a) throws Exception {
        for (ActivityController<?> c : opened) {
            // Only the controller that holds this activity is paused and resumed; the others stay
            // as they are.
            if (c.get() == a) {
                c.pause().resume();
            }
        }
        settle(a);
    }

    /** A bought unlock app whose service answers name; the editor checks it when it resumes. */
    private void unlockWith(String name) throws Exception {
        // The service and its filter are added only once; later calls only change what binding
        // returns.
        if (app.getPackageManager().queryIntentServices(new Intent(UNLOCK_ACTION), 0).isEmpty()) {
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(UNLOCK);
            shadowOf(app.getPackageManager()).addIntentFilterForService(UNLOCK, new IntentFilter(UNLOCK_ACTION));
        }
        // Binding to UNLOCK returns a PaidUnlockService that answers name.
        shadowOf(app).setComponentNameAndServiceForBindService(UNLOCK, new PaidUnlockService(name));
        // The cast requires the last opened activity to be an EditActivity.
        resume((EditActivity) opened.get(opened.size() - 1).get());
    }

    private static void assertLocked(EditActivity a, boolean locked) {
        assertEquals(locked ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.relativeLayoutEditInAppBilling).getVisibility());
        assertEquals(!locked, a.saveButton.isEnabled());
    }

    private void installSendApp(String pkg, String label) throws Exception {
        ComponentName name = new ComponentName(pkg, pkg + ".SendActivity");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        info.exported = true;
        // nonLocalizedLabel is the text that labels() reads back from the share list.
        info.nonLocalizedLabel = label;
        // The filter matches ACTION_SEND with the default category and any image type, so both
        // JPEG and GIF shares find the app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private void assertReencodedFor(EditActivity a, Uri original) throws Exception {
        // Waits up to 60 s for the re-encode to finish and the send activity to start.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 60000);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tumblr", sent.getComponent().getPackageName());
        Uri smaller = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file sent must be a new one of at most 1 MiB that still decodes to 18 frames.
        assertNotEquals(original, smaller);
        File file = new File(dataPath(smaller));
        assertTrue(file.length() <= 1048576);
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new FileInputStream(file)));
        assertEquals(18, decoder.getFrameCount());
    }

    private static String labels(ViewGroup row) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each entry is a group whose second child is the label TextView.
            CharSequence label = ((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(1)).getText();
            // Entries with an empty label are skipped, and the rest are joined by single spaces.
            if (label.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(label);
            }
        }
        return text.toString();
    }

    private String dataPath(Uri uri) {
        // Looks the file path up in the DATA column; the assertion fails if the URI has no row.
        try (Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private int storeRows() {
        // Counts every row in the external images table, whatever file type it holds.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static String toastText() {
        // The toast uses its own layout, so its text is read from toastTextView and not from the
        // standard toast view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }

    /** Clicks an effect button and waits for the drawing. */
    private static Bitmap pick(BaseEditActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle(a);
        return picture(a.drawView);
    }

    private static void assertHidesTimeScreen(BaseEditActivity a) throws Exception {
        // Settles first so that the release has been handled, then checks that the TIME screen
        // shows and that it closes after 3500 ms of looper time.
        settle(a);
        assertEquals(EditMode.TIME, a.currentScreen);
        idle(3500);
        assertEquals(EditMode.MAIN, a.currentScreen);
        assertEquals(View.VISIBLE, a.headerLayout.getVisibility());
    }

    /** Each band or cell shows the subject once: one bright square a cell. */
    private static void assertOneSubjectPerCell(Bitmap b) {
        List<Rect> subjects = new ArrayList<>();
        // Each pixel is marked once, so every bright region is counted once.
        boolean[] seen = new boolean[b.getWidth() * b.getHeight()];
        for (int i = 0; i < seen.length; i++) {
            if (!seen[i] && bright(b, i)) {
                // The bounding box starts at the seed pixel; x is i mod width and y is i div
                // width.
                Rect area = new Rect(i % b.getWidth(), i / b.getWidth(), i % b.getWidth() + 1, i / b.getWidth() + 1);
                // The deque is used as a stack, so the fill goes depth first.
                java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>(List.of(i));
                seen[i] = true;
                while (!todo.isEmpty()) {
                    int p = todo.pop(), x = p % b.getWidth(), y = p / b.getWidth();
                    area.union(x, y);
                    // Four neighbours. Left and right become -1 at the row ends, so an index never
                    // wraps into the next row, and up or down out of range fail the bounds check.
                    for (int q : new int[] { x > 0 ? p - 1 : -1, x < b.getWidth() - 1 ? p + 1 : -1, p - b.getWidth(), p + b.getWidth() }) {
                        if (q >= 0 && q < seen.length && !seen[q] && bright(b, q)) {
                            seen[q] = true;
                            todo.push(q);
                        }
                    }
                }
                subjects.add(area);
            }
        }
        // There must be one bright region for each cell of the current preset.
        assertEquals(BaseEditActivity.currentParams.gridPreset.cells.size(), subjects.size());
        for (Rect r : subjects) {
            // Each region must be square within 2 + height/10 pixels: for a region 30 tall the
            // tolerance is 5, so widths from 25 to 35 pass.
            assertEquals(r.toString(), r.height(), r.width(), 2 + r.height() / 10);
        }
    }

    private static boolean bright(Bitmap b, int i) {
        // Reads only the lowest byte of the ARGB pixel, the blue channel, as brightness.
        return (b.getPixel(i % b.getWidth(), i / b.getWidth()) & 0xff) > 200;
    }

    private static void assertLayout(int bands, int perBand) {
        assertEquals(bands, BaseEditActivity.currentParams.gridPreset.columns);
        assertEquals(perBand, BaseEditActivity.currentParams.gridPreset.rows);
        assertEquals(bands * perBand, BaseEditActivity.currentParams.gridPreset.cells.size());
    }

    /** Brightness at the middle of the square of clip frame k (the analysis leaves out frame 0). */
    private static int square(Bitmap b, int k) {
        // lum rescales this clip x, so the same call works on the draw view, the saved JPEG and
        // the GIF frames.
        return lum(b, EditTestClip.squareX(k + 1) + EditTestClip.SIDE / 2);
    }

    /** Brightness at x, 58 of the clip, in a picture of the clip at any scale. */
    private static int lum(Bitmap b, int x) {
        // Scales from a 160 × 120 frame: on a 320 × 240 bitmap, x 140 becomes 280 and row 58
        // becomes 116.
        return b.getPixel(x * b.getWidth() / 160, 58 * b.getHeight() / 120) & 0xff;
    }

    private static void settle(BaseEditActivity a) throws Exception {
        // Waits for the draw thread first and then gives the main looper 500 ms, so work posted
        // when drawing ends also runs.
        drawn(a);
        idle(500);
    }

    /** Waits for the draw thread to finish the effect it was handed. */
    private static void drawn(BaseEditActivity a) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and then returns without failing
        // even if the draw thread is still busy.
        for (int i = 0; i < 500 && (a.drawView.currentEffect != null || a.drawView.pendingEffect != null); i++) {
            Thread.sleep(10);
        }
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks due in that time; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitUntil(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The real sleep lets background threads progress, and the looper idle lets posted
        // main-thread work run; the loop fails once ms of real time have passed.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A single event whose down time equals its event time, with no meta keys pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger put down, moved in two steps and lifted; the main looper runs and the editor draws
     * between events, as on a device, where a finger moves slower than a frame is drawn (a move
     * drawn late would leave the release with the layout of the step before).
     */
    private static void drag(View view, int x0, int y0, int x1, int y1) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        int[][] steps = { { MotionEvent.ACTION_DOWN, x0, y0 }, { MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2 },
                { MotionEvent.ACTION_MOVE, x1, y1 }, { MotionEvent.ACTION_UP, x1, y1 } };
        for (int i = 0; i < steps.length; i++) {
            // All four events share one down time and are 50 ms apart in event time, so the view
            // sees them as one gesture. The view's context must be a BaseEditActivity for the
            // wait.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, steps[i][0], steps[i][1], steps[i][2], 0));
            shadowOf(Looper.getMainLooper()).idle();
            drawn((BaseEditActivity) view.getContext());
        }
    }

    /** Where a fader draws its parts, to put the finger on them. */
    private static Rect rect(Object view, String name) throws Exception {
        return (Rect) field(view, name);
    }

    private static Object field(Object view, String name) throws Exception {
        // Walks up the class chain, so fields declared in a superclass are found too; it throws
        // only once the chain runs out.
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(view);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
