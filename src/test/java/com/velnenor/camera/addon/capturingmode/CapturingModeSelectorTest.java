/*
 * Robolectric tests that drive the app from launch to the mode-selector balloon. setUp marks the
 * app as already launched at this version, registers CapturingModesProvider, installs two add-on
 * packages and inserts three Photo modes. Helpers render frames into a 320×470 bitmap, poll in
 * wall-clock time until a condition holds, find the grid and its visible items in reading order,
 * and send touches and long-press drags to the decor view. Each test opens the selector with
 * openSelector, then checks the shown titles, the intents started, the mode_order stored in the
 * provider, and what back, pause, a missing permission or a system add-on do to the selector.
 */
package com.velnenor.camera.addon.capturingmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.velnenor.camera.addon.attribute.CapturingModeType;
import com.velnenor.camera.addon.attribute.ModeGroupManager;
import com.velnenor.camera.addon.attribute.ModeVisibility;
import com.velnenor.camera.addon.attributegrid.AttributeGridView;
import com.velnenor.camera.addon.attributegrid.BalloonLayout;
import com.velnenor.cameracommon.provider.CapturingModesProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The capture-mode selector as the record screen opens it, over the stand-in modes provider. */
@RunWith(RobolectricTestRunner.class)
public class CapturingModeSelectorTest {

    /**
     * The app's own package; its mode row points at its own RecordActivity, so picking that mode
     * starts nothing.
     */
    static final String OWN = "com.draratro.motionshot";
    /**
     * A non-system add-on package; picking its mode starts SweepActivity, and dragging its item to
     * the trash opens its app details.
     */
    static final String SWEEP = "com.example.addon.sweep";
    static final String TIMESHIFT = "com.example.addon.timeshift";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a returning user of this version: no first-launch or what's-new screens
        AppUtils.getSettingsPrefs(app).edit().putBoolean("first_launch", false)
                .putInt("version_code", AppUtils.getVersionCode(app)).commit();
        // Registered before the addMode calls below insert into it.
        CapturingModesProvider.register();
        // Flags 0 means neither add-on is a system app; systemAddonsCannotBeTrashed installs
        // TIMESHIFT again with FLAG_SYSTEM.
        installAddon(SWEEP, 0);
        installAddon(TIMESHIFT, 0);
        // Rows are inserted as motionshot, sweep, timeshift with no mode_order. The tests expect
        // this insertion order as the initial grid ("Recording", "Album", "Help") and as the
        // initial stored order.
        addMode(OWN, "com.draratro.motionshot.record.RecordActivity", "motionshot", R.string.record_recording);
        addMode(SWEEP, SWEEP + ".SweepActivity", "sweep", R.string.gallery_title);
        addMode(TIMESHIFT, TIMESHIFT + ".TimeShiftActivity", "timeshift", R.string.setting_help);
    }

    /** An add-on package installed on the device; its resource table is stood in by this app's. */
    void installAddon(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The flags come from the caller, so a test can mark the package as a system app.
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(pkg, app.getResources());
    }

    /**
     * Every row is a Photo mode visible in both normal and one-shot selectors. The thumbnail is
     * button_modes and the subtitle is record_tap_to_focus, which the first test reads back as
     * "Tap to focus" on every item.
     */
    void addMode(String pkg, String activity, String name, int title) {
        ContentValues row = new ContentValues();
        row.put("package_name", pkg);
        row.put("activity_name", activity);
        row.put("mode_name", name);
        row.put("thumbnail_res", R.drawable.button_modes);
        row.put("title_res", title);
        row.put("subtitle_res", R.string.record_tap_to_focus);
        row.put("capturing_mode", "Photo");
        row.put("visibility_normal", 1);
        row.put("visibility_oneshot", 1);
        row.put("visibility_shortcut", 0);
        app.getContentResolver().insert(CapturingModesProvider.MODES, row);
    }

    List<String> storedOrder() {
        List<String> order = new ArrayList<>();
        // Rows are sorted by mode_order, so the list shows the order that a drop has saved.
        try (Cursor cursor = app.getContentResolver().query(CapturingModesProvider.MODES, null, null, null, "mode_order")) {
            while (cursor.moveToNext()) {
                order.add(cursor.getString(cursor.getColumnIndexOrThrow("mode_name")));
            }
        }
        return order;
    }

    /** One frame: pending work, a layout pass and a draw (the grid moves its items while drawing). */
    static void frame(Activity activity) {
        // Advances the looper clock by 20 ms and runs whatever has become due before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View root = activity.getWindow().getDecorView();
        // A fixed 320×470 window gives every item a stable position, and the touch coordinates in
        // the tests are computed from those positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        root.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    /** Runs frames in real time (the grid's transitions follow the wall clock) until cond holds. */
    static void await(Activity activity, BooleanSupplier cond) throws InterruptedException {
        // Polling gives up after 5 seconds without throwing, so a condition that never holds shows
        // up as a failed assertion later in the test.
        long end = System.currentTimeMillis() + 5000;
        do {
            frame(activity);
            Thread.sleep(20);
        } while (!cond.getAsBoolean() && System.currentTimeMillis() < end);
        // One more frame after the condition holds, so positions and alpha are laid out before the
        // caller reads them.
        frame(activity);
    }

    static View balloon(Activity activity) {
        // The balloon is the container's first child; after a pause the container has no children,
        // so this returns null.
        return ((ViewGroup) activity.findViewById(R.id.modeselector_container)).getChildAt(0);
    }

    /**
     * Depth-first search in pre-order that returns the first match, including root itself, or null
     * when nothing matches.
     */
    static View find(View root, BooleanPredicate test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    interface BooleanPredicate {
        boolean test(View view);
    }

    /** The shown item views of the grid, in grid order. */
    static List<ViewGroup> items(Activity activity) {
        List<ViewGroup> items = new ArrayList<>();
        // Returns an empty list when no AttributeGridView is present, for example while the
        // selector is closed.
        View grid = find(activity.findViewById(R.id.modeselector_container), v -> v instanceof AttributeGridView);
        if (grid == null) {
            return items;
        }
        // The item views are the children of the grid's first child; items that are not VISIBLE
        // are left out.
        ViewGroup container = (ViewGroup) ((ViewGroup) grid).getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                items.add((ViewGroup) container.getChildAt(i));
            }
        }
        // Sorts by y and then by x, so the list follows the grid's rows in reading order whatever
        // order the children are in.
        items.sort((a, b) -> a.getY() != b.getY() ? Float.compare(a.getY(), b.getY()) : Float.compare(a.getX(), b.getX()));
        return items;
    }

    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (ViewGroup item : items(activity)) {
            // In each item, child 0 is the icon, child 1 the title and child 2 the subtitle, as
            // the first test also assumes.
            titles.add(((TextView) item.getChildAt(1)).getText().toString());
        }
        return titles;
    }

    static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre; the touch events go to the decor view, so these
        // serve directly as touch positions.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    static void touch(Activity activity, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Going through the decor view sends the event through normal hit-testing, so whatever
        // view lies under the point receives it.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    /** Long-presses the item, moves the finger to the point and lifts it there. */
    static void drag(Activity activity, View item, float[] to) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, center(item));
        // One second of looper time is held before moving, which is longer than the platform's
        // long-press timeout, so the grid has started a drag by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(activity, MotionEvent.ACTION_MOVE, to);
        touch(activity, MotionEvent.ACTION_MOVE, to);
        touch(activity, MotionEvent.ACTION_UP, to);
        // Runs the follow-up work of the drop, and the frame then lays out the grid's new
        // arrangement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(activity);
    }

    static void tapModeButton(Activity activity) throws InterruptedException {
        // the user taps a moment after the screen shows, when the modes have loaded
        long end = System.currentTimeMillis() + 300;
        // Runs frames for 300 ms of wall-clock time before the tap.
        await(activity, () -> System.currentTimeMillis() > end);
        float[] at = center(activity.findViewById(R.id.imageViewSomcMenu));
        touch(activity, MotionEvent.ACTION_DOWN, at);
        touch(activity, MotionEvent.ACTION_UP, at);
        // Waits until at least three items show and the third is fully opaque, which means the
        // grid's appearance transition has ended for the three setUp modes.
        await(activity, () -> items(activity).size() >= 3 && items(activity).get(2).getAlpha() == 1f);
    }

    static Activity openSelector() throws Exception {
        Activity activity = AppStart.launch();
        // The mode button is tapped only after the splash layout has gone.
        await(activity, () -> activity.findViewById(R.id.relativeLayoutSplash).getVisibility() == View.GONE);
        tapModeButton(activity);
        return activity;
    }

    @Test
    public void modeButtonOpensTheSelectorWithTheProvidersModes() throws Exception {
        Activity activity = openSelector();
        assertEquals(View.VISIBLE, balloon(activity).getVisibility());
        // The titles follow insertion order: record_recording, gallery_title and setting_help
        // appear as Recording, Album and Help.
        assertEquals(List.of("Recording", "Album", "Help"), titles(activity));
        for (ViewGroup item : items(activity)) {
            assertNotNull(((ImageView) item.getChildAt(0)).getDrawable());
            assertEquals("Tap to focus", ((TextView) item.getChildAt(2)).getText().toString());
        }
    }

    @Test
    public void pickingOwnModeReturnsToReadyAndAnotherAddonsModeStartsIt() throws Exception {
        Activity activity = openSelector();
        // Item 0 is the app's own mode: picking it only closes the balloon and shows the buttons
        // again, with no activity started.
        items(activity).get(0).performClick();
        await(activity, () -> balloon(activity).getVisibility() == View.GONE);
        assertEquals(View.GONE, balloon(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutButtons).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        tapModeButton(activity);
        // Item 1 is sweep from another package: picking it starts SweepActivity with the calling
        // and previous-mode extras, and the record screen finishes.
        items(activity).get(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(SWEEP, SWEEP + ".SweepActivity"), started.getComponent());
        assertEquals("sweep", started.getStringExtra(CapturingModeSelector.EXTRA_CAPTURING_MODE));
        assertEquals("motionshot", started.getStringExtra("com.velnenor.camera.addon.intent.extra.PREVIOUS_MODE"));
        assertEquals(OWN, started.getStringExtra("com.velnenor.camera.addon.intent.extra.CALLING_PACKAGE"));
        assertEquals("com.draratro.motionshot.record.RecordActivity",
                started.getStringExtra("com.velnenor.camera.addon.intent.extra.CALLING_ACTIVITY"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void droppingAModeOnAnotherSavesTheOrderAndTheGridShowsItNextTime() throws Exception {
        Activity activity = openSelector();
        // Dropping motionshot onto sweep swaps them, so both the stored order and the grid become
        // sweep, motionshot, timeshift.
        drag(activity, items(activity).get(0), center(items(activity).get(1)));
        assertEquals(List.of("sweep", "motionshot", "timeshift"), storedOrder());
        assertEquals(List.of("Album", "Recording", "Help"), titles(activity));

        activity.onBackPressed();
        await(activity, () -> balloon(activity).getVisibility() == View.GONE);
        // After a pause and resume, the reopened grid must still show the saved order.
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        tapModeButton(activity);
        assertEquals(List.of("Album", "Recording", "Help"), titles(activity));
    }

    @Test
    public void aDropLowInTheSecondRowLandsInThatRow() throws Exception {
        // A fourth mode, panorama, is inserted last, so it starts after help.
        addMode(SWEEP, SWEEP + ".PanoramaActivity", "panorama", R.string.gallery_title_video);
        Activity activity = openSelector();
        View help = items(activity).get(2);
        float[] low = center(help);
        // Moves the drop point to 3 px above the bottom edge of help's cell (centre y + height/2 −
        // 3).
        low[1] += help.getHeight() / 2f - 3;
        drag(activity, items(activity).get(0), low);
        // Motionshot lands after timeshift and before panorama: sweep, timeshift, motionshot,
        // panorama.
        assertEquals(List.of("sweep", "timeshift", "motionshot", "panorama"), storedOrder());
    }

    @Test
    public void trashOpensTheAddonsAppDetailsAndGetMoreOpensTheStore() throws Exception {
        Activity activity = openSelector();
        View trash = find(balloon(activity), v -> "Remove mode".equals(String.valueOf(v.getContentDescription())));
        // Dropping sweep (item 1) on the trash starts the details screen of sweep's package.
        drag(activity, items(activity).get(1), center(trash));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + SWEEP), details.getData());
        // the drag has ended: every mode shows again, and a tap there reaches the get-more button
        assertEquals(3, items(activity).size());
        touch(activity, MotionEvent.ACTION_DOWN, center(trash));
        touch(activity, MotionEvent.ACTION_UP, center(trash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The get-more button opens a "market" URI with ACTION_VIEW.
        assertEquals("market", store.getData().getScheme());
    }

    @Test
    public void backAndPauseCloseTheSelector() throws Exception {
        Activity activity = openSelector();
        activity.onBackPressed();
        await(activity, () -> balloon(activity).getVisibility() == View.GONE);
        assertEquals(View.GONE, balloon(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutButtons).getVisibility());
        assertFalse(activity.isFinishing());

        tapModeButton(activity);
        assertEquals(View.VISIBLE, balloon(activity).getVisibility());
        new Instrumentation().callActivityOnPause(activity);
        // Pausing removes the balloon from the container entirely, rather than just hiding it.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.modeselector_container)).getChildCount());
    }

    @Test
    public void withoutTheAddonPermissionTheModeButtonIsHidden() throws Exception {
        // Edits the app's own package info in place, so the next launch sees a permission list
        // without CAMERA_ADDON.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(OWN);
        own.requestedPermissions = java.util.Arrays.stream(own.requestedPermissions)
                .filter(p -> !p.equals("com.velnenor.permission.CAMERA_ADDON")).toArray(String[]::new);
        Activity activity = AppStart.launch();
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewSomcMenu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.modeselector_container).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void systemAddonsCannotBeTrashed() throws Exception {
        // Installing TIMESHIFT again replaces the setUp install and marks it as a system app.
        installAddon(TIMESHIFT, ApplicationInfo.FLAG_SYSTEM);
        Activity activity = openSelector();
        View trash = find(balloon(activity), v -> "Remove mode".equals(String.valueOf(v.getContentDescription())));
        View timeshift = items(activity).get(2);
        touch(activity, MotionEvent.ACTION_DOWN, center(timeshift));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once a long press on the system add-on's item starts a drag, the trash is invisible and
        // disabled.
        assertEquals(View.INVISIBLE, trash.getVisibility());
        assertFalse(trash.isEnabled());
        touch(activity, MotionEvent.ACTION_MOVE, center(trash));
        touch(activity, MotionEvent.ACTION_MOVE, center(trash));
        touch(activity, MotionEvent.ACTION_UP, center(trash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(activity);
        // Dropping on the trash's position has no effect: no intent is started, and both the
        // titles and the stored order keep the setUp order.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("Recording", "Album", "Help"), titles(activity));
        assertEquals(List.of("motionshot", "sweep", "timeshift"), storedOrder());
    }

    @Test
    public void missingActivitiesAreOnlyLoggedAndTheAppStays() throws Exception {
        Activity activity = openSelector();
        // From here on, Robolectric throws ActivityNotFoundException for starts that resolve to no
        // activity. The get-more tap, the trash drop and picking sweep each start such an intent,
        // and the test expects no started activity and the activity not finishing.
        shadowOf(app).checkActivities(true);
        find(balloon(activity), v -> "Get more modes".equals(String.valueOf(v.getContentDescription()))).performClick();
        View trash = find(balloon(activity), v -> "Remove mode".equals(String.valueOf(v.getContentDescription())));
        drag(activity, items(activity).get(1), center(trash));
        // After the failed trash drop, all three items show again.
        assertEquals(3, items(activity).size());
        items(activity).get(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewModeListShowsAtOnceAndItsGoneItemsIgnoreTaps() throws Exception {
        Activity activity = openSelector();
        List<Object> modes = new ArrayList<>();
        // A separate manager loads the same modes from the provider; the loop pumps the main
        // looper until its listener has filled the list.
        new ModeGroupManager(app, CapturingModeType.all(), ModeVisibility.Normal, modes::addAll);
        while (modes.isEmpty()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BalloonLayout selector = (BalloonLayout) balloon(activity);
        // Setting the third and second modes shows Help then Album after a single frame, with no
        // transition to wait for.
        selector.setAttributes(List.of(modes.get(2), modes.get(1)));
        frame(activity);
        assertEquals(List.of("Help", "Album"), titles(activity));

        // After the list is set to null, the test still finds an item view at index 0 and expects
        // clicks and long clicks on it to start nothing and leave the activity open.
        selector.setAttributes(null);
        frame(activity);
        items(activity).get(0).performClick();
        items(activity).get(0).performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReleasedSelectorIgnoresLaterModeChanges() throws Exception {
        Activity activity = openSelector();
        new Instrumentation().callActivityOnPause(activity);
        // Adds a mode row after the pause; 300 ms of frames later, the container must still be
        // empty.
        addMode(SWEEP, SWEEP + ".PanoramaActivity", "panorama", R.string.gallery_title_video);
        long end = System.currentTimeMillis() + 300;
        await(activity, () -> System.currentTimeMillis() > end);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.modeselector_container)).getChildCount());
    }
}
