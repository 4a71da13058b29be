/*
 * Checks which capturing modes a ModeGroupManager hands to its listener, given rows inserted into
 * CapturingModesProvider and packages registered with Robolectric's package manager. install
 * registers a package with a chosen enabled flag, and addMode inserts one complete row. load
 * builds a manager and pumps the main looper until its listener has run, then returns the mode
 * names in the order they were delivered. The single test registers the provider, adds packages
 * and rows, calls ModeUtils.init, and then loads with different type and visibility filters.
 */
package com.velnenor.camera.addon.attribute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.velnenor.camera.addon.provider.ModeUtils;
import com.velnenor.cameracommon.provider.CapturingModesProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModeGroupManagerTest {

    /**
     * The one application that supplies both the package manager used by install and the content
     * resolver used by addMode and by the manager.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with the shadow package manager; passing false lets a test include a
     * package that is installed but disabled.
     */
    void install(String pkg, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each row fills every provider column. The activity name is always pkg + ".Main", the
     * resource ids are fixed at 1, 2 and 3 because only names are checked, and visibility_shortcut
     * is always 0; order goes into mode_order.
     */
    void addMode(String pkg, String name, String type, int normal, int oneshot, int order) {
        ContentValues row = new ContentValues();
        row.put("package_name", pkg);
        row.put("activity_name", pkg + ".Main");
        row.put("mode_name", name);
        row.put("thumbnail_res", 1);
        row.put("title_res", 2);
        row.put("subtitle_res", 3);
        row.put("capturing_mode", type);
        row.put("mode_order", order);
        row.put("visibility_normal", normal);
        row.put("visibility_oneshot", oneshot);
        row.put("visibility_shortcut", 0);
        app.getContentResolver().insert(CapturingModesProvider.MODES, row);
    }

    /** The names of the modes a group loads, as its listener gets them on the main thread. */
    List<String> load(CapturingModeType[] types, ModeVisibility visibility) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // The listener adds one entry per call, so done stays empty until the result arrives and
        // afterwards shows how many deliveries happened.
        List<Object> done = new ArrayList<>();
        new ModeGroupManager(app, types, visibility, groups -> {
            for (Object entry : groups) {
                names.add(((ModeEntry) entry).getName());
            }
            done.add(groups);
        });
        // The loop alternates a real 10 ms sleep with idling the main looper, up to 500 rounds
        // (about 5 seconds), and stops as soon as the listener has run.
        for (int i = 0; i < 500 && done.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The listener must have run exactly once by the time polling stops; a load that never
        // delivers fails here.
        assertEquals(1, done.size());
        return names;
    }

    @Test
    public void groupsKeepInstalledEnabledModesOfTheirKindInTheStoredOrder() throws Exception {
        // The provider must be registered before addMode inserts rows into it.
        CapturingModesProvider.register();
        install("com.example.addon.sweep", true);
        install("com.example.addon.timeshift", true);
        install("com.example.addon.off", false);
        addMode("com.draratro.motionshot", "motionshot", "Photo", 1, 1, 3);
        addMode("com.example.addon.sweep", "sweep", "Video", 1, 0, 1);
        addMode("com.example.addon.timeshift", "timeshift", "Photo", 0, 1, 2);
        addMode("com.example.addon.gone", "gone", "Photo", 1, 1, 0);
        addMode("com.example.addon.off", "off", "Photo", 1, 1, 4);
        // Called only after every package and row is in place.
        ModeUtils.init(app);

        // Normal-visible rows are motionshot (order 3), sweep (1), gone (0) and off (4). Gone's
        // package is never installed and off's package is disabled, so both are dropped; sorting
        // by mode_order leaves sweep, then motionshot.
        assertEquals(List.of("sweep", "motionshot"), load(CapturingModeType.all(), ModeVisibility.Normal));
        // Only Photo rows with visibility_normal 1 remain: sweep is a Video mode and timeshift has
        // normal 0, so only motionshot is left.
        assertEquals(List.of("motionshot"), load(new CapturingModeType[] {CapturingModeType.Photo}, ModeVisibility.Normal));
        // a one-shot selector offers only other add-ons' modes
        assertEquals(List.of("timeshift"), load(new CapturingModeType[] {CapturingModeType.Photo}, ModeVisibility.Oneshot));
    }
}
