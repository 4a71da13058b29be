/*
 * Checks the start-up splash flow under Robolectric. A launch whose stored version code differs
 * from the installed one shows the "what's new" dialog with the server's splash page, and every
 * launch downloads the next splash image into the record screen's external cache. Each test starts
 * its own server, marks the first launch done and seeds preferences. It then launches through
 * AppStart and steps the main looper so dialogs and queued work run. The before and after hooks
 * reset process state so preferences one test caches don't reach the next.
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
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.stubs.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Application context used to seed and read the settings preferences that the launch checks.
     */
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
        // Teardown reuses the setup hook, so both ends of a test drop the same state.
        freshProcess();
    }

    /** Waits up to 5 s for the splash image of the next start, as served by the stand-in. */
    private static byte[] downloadedSplash(Activity record, AppServer server) throws Exception {
        // The image is expected as splash.jpg in the activity's external cache directory, and the
        // method polls for it because looper idling does not wait for the download.
        File file = new File(record.getExternalCacheDir(), "splash.jpg");
        // 100 tries of 50 ms each give the 5 s limit.
        for (int i = 0; i < 100; i++) {
            // A missing file counts as empty, so the loop keeps waiting.
            byte[] bytes = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // Comparing against every file the server holds means the test needn't know which path
            // the app fetched, and a partly written file simply fails to match this round.
            for (byte[] image : server.files.values()) {
                if (java.util.Arrays.equals(image, bytes)) {
                    return bytes;
                }
            }
            Thread.sleep(50);
        }
        // Null after 5 s makes the caller's assertNotNull fail.
        return null;
    }

    @Test
    public void changedVersionShowsWhatsNewAndDownloadsTheNextSplash() throws Exception {
        AppServer server = AppServer.running();
        AppUtils.markFirstLaunchDone(app, false); // version_code is still unset: the version changed
        Activity record = AppStart.launch();
        // Advances the main looper by a second so the launch's dialog and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) whatsNew.findViewById(R.id.webViewLicense);
        // The dialog's WebView loads the splash page from the server's API path for the current
        // language.
        assertEquals(server.address + "/api/motionshot/splash/2.1/en/1.html", shadowOf(page).getLastLoadedUrl());
        // The neutral button closes the dialog, and after idling the installed version code (1
        // here) is stored so the next launch counts as unchanged.
        whatsNew.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(whatsNew.isShowing());
        assertEquals(1, AppUtils.getSettingsPrefs(app).getInt("version_code", 0));
        assertNotNull(downloadedSplash(record, server));
    }

    @Test
    public void unchangedVersionShowsNoWhatsNewAndItsPageSendsOtherLinksOut() throws Exception {
        AppServer server = AppServer.running();
        AppUtils.markFirstLaunchDone(app, false);
        // Storing the installed version code makes this launch look unchanged, so no dialog is
        // expected.
        AppUtils.getSettingsPrefs(app).edit().putInt("version_code", AppUtils.getVersionCode(app)).commit();
        Activity record = AppStart.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(downloadedSplash(record, server)); // every start fetches the next one

        // The "what's new" page keeps the app's own pages and sends other links out.
        WebView page = (WebView) AppUtils.buildSplashDialog(record).show().findViewById(R.id.webViewLicense);
        // With no dialog shown at launch, buildSplashDialog is opened directly. A page under the
        // server address returns false, so the WebView loads it itself and no activity starts.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.address + "/motionshot/news.html"));
        assertNull(shadowOf(record).getNextStartedActivity());
        // Any other link returns true and is handed to an outside activity whose data is the link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(record).getNextStartedActivity().getDataString());
    }
}
