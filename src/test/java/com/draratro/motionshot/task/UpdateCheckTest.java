/*
 * Tests the update check. It fetches the server's version list, stores the listed billing and pmo
 * countries, and prompts only when a newer version code is published for this package and the
 * launch is not the first. The first test goes through AppStart so the check runs as part of a
 * normal launch. The others run UpdateCheckTask directly against a server whose address is written
 * into the settings preferences, wait on its result, then idle the main looper for any dialog.
 * VersionChecker is also called on its own with version lists that lack this app.
 */
package com.draratro.motionshot.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.record.RecordActivity;
import com.draratro.motionshot.stubs.AppServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A new process: the app's cached preferences and once-per-process flags are dropped. */
    @Before
    public void freshProcess() {
        AppStart.newProcess();
    }

    /** Leaves no server, cached preferences or flags to the next test. */
    @After
    public void stopServer() {
        AppServer.stop();
        freshProcess();
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhichOpensTheStore() throws Exception {
        // Publishes version 2 for this package with JP and KR; below, the billing set holds both
        // while the pmo set holds JP alone.
        AppServer.running().publish(app.getPackageName(), 2, "JP", "KR");
        AppUtils.markFirstLaunchDone(app, false);
        AppUtils.getSettingsPrefs(app).edit().putInt("version_code", 1).commit(); // no "what's new"
        Activity record = AppStart.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available. Update now?", shadowOf(dialog).getMessage().toString());
        SharedPreferences prefs = AppUtils.getSettingsPrefs(app);
        // The country sets are already saved before the user answers the dialog.
        assertEquals(new HashSet<String>(Arrays.asList("JP", "KR")), prefs.getStringSet("iab_support_countries", null));
        assertEquals(new HashSet<String>(Arrays.asList("JP")), prefs.getStringSet("pmo_support_countries", null));
        // The positive button opens the store's details page for this package and closes the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.draratro.motionshot", shadowOf(record).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noPromptForTheSameVersionOnFirstLaunchOrWithoutServer() throws Exception {
        AppServer server = AppServer.running();
        // Pointing server_address at the test server lets a task built outside the launch flow
        // reach it.
        AppUtils.getSettingsPrefs(app).edit().putString("server_address", server.address).commit();
        Activity activity = Robolectric.setupActivity(Activity.class);

        // get blocks up to 5 s for the background work, and idling then runs what the task posts
        // to the main thread, such as a dialog.
        new UpdateCheckTask(activity, true).execute().get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // published 1, installed 1

        server.publish(app.getPackageName(), 2, "FR");
        new UpdateCheckTask(activity, false).execute().get(5, TimeUnit.SECONDS); // the first launch asks nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Even with no prompt, the country list from the newer publish is stored.
        assertEquals(new HashSet<String>(Arrays.asList("FR")),
                AppUtils.getSettingsPrefs(app).getStringSet("iab_support_countries", null));

        // With the server stopped the check shows no dialog, and the countries saved earlier are
        // kept.
        AppServer.stop();
        new UpdateCheckTask(activity, true).execute().get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(new HashSet<String>(Arrays.asList("FR")),
                AppUtils.getSettingsPrefs(app).getStringSet("iab_support_countries", null));
    }

    @Test
    public void noUpdateFromAVersionListWithoutThisApp() throws Exception {
        AppServer server = AppServer.running();
        AppUtils.getSettingsPrefs(app).edit().putString("server_address", server.address + "/other").commit();
        // Two lists are tried: an empty one and one naming only another package.
        for (String apps : new String[] {"", "{\"package\":\"org.example.other\",\"platform\":\"Android\",\"versionCode\":5,\"billingCountries\":[]}"}) {
            // The stored address ends in /other, so the checker reads this body from the version
            // API path under it.
            server.files.put("/other/api/motionshot/version.php", ("{\"pmoCountries\":[],\"Applications\":[" + apps + "]}").getBytes("UTF-8"));
            // isUpdateAvailable is false when no entry matches this package.
            assertFalse(new VersionChecker(app).isUpdateAvailable());
        }
    }
}
