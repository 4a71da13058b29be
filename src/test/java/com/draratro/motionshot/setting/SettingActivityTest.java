/*
 * Drives the settings screen under Robolectric, reached as a user would: AppStart launches the
 * record screen, and the intent from its menu button builds SettingActivity. Rows are clicked by
 * position and choice dialogs are answered through the latest AlertDialog. The main looper is
 * idled after each step, so subtitles and saved preferences show the choice before asserting.
 * Tests cover the resolution and strobe rows, the guide's result code, the help, terms and licence
 * pages and their link handling, the animation row that appears once a purchase flag is set, and
 * how the locale picks help and terms pages.
 */
package com.draratro.motionshot.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.record.RecordActivity;
import com.draratro.motionshot.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Set by openSettings and used by tests that read preferences through the record activity's
     * context.
     */
    private Activity record;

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

    /** The record screen, whose camera has saved its sizes (640 x 480, 320 x 240), opens the settings with its menu button. */
    private SettingActivity openSettings() throws Exception {
        // The record screen is launched first, and the intent its menu button starts is used to
        // build the settings, so the settings get whatever extras that intent carries.
        record = AppStart.launch();
        record.findViewById(R.id.imageViewMenu).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        // setup runs create, start and resume, so the list is filled before any row is clicked.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static void clickRow(SettingActivity settings, int row) {
        ListView list = (ListView) settings.findViewById(R.id.listViewSetting);
        // performItemClick fires the list's item listener for that row, and idling lets the dialog
        // or page it opens appear.
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String subtitle(SettingActivity settings, int row) {
        // Reads the row's SettingItem from the adapter, so the subtitle reflects the list's
        // current data rather than drawn text.
        return ((SettingItem) ((ListView) settings.findViewById(R.id.listViewSetting)).getItemAtPosition(row)).getSubtitle();
    }

    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Selects the item in the choice list, then confirms with the positive button.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeResolutionAndStrobe() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals("Copyright (C) 2014 The MotionShot developers",
                ((TextView) settings.findViewById(R.id.textViewCopyright)).getText().toString());
        ListView list = (ListView) settings.findViewById(R.id.listViewSetting);
        assertEquals(6, list.getCount()); // resolution, strobe, guide, help, terms, licences

        clickRow(settings, 0);
        // Choosing the second resolution stores index 1, and the row's subtitle becomes the 320 ×
        // 240 label.
        choose(1);
        assertEquals(1, AppUtils.getSavedImageResolution(record));
        assertEquals("QVGA (320 \u00D7 240)", subtitle(settings, 0));

        clickRow(settings, 1);
        // The second strobe choice is Off, saved as false under preview_strobe.
        choose(1);
        assertFalse(AppUtils.getSettingsPrefs(record).getBoolean("preview_strobe", true));
        assertEquals("Off", subtitle(settings, 1));

        // Tapping the header finishes the screen.
        settings.findViewById(R.id.linearLayoutMenuHeader).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void guideReturns5964OnOkAndBack() throws Exception {
        SettingActivity settings = openSettings();
        clickRow(settings, 2);
        // The intent is kept so two guide activities can be built from it below.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        clickRow(settings, 2);
        assertNull(shadowOf(settings).getNextStartedActivity()); // one guide until settings resume

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.buttonGuideOk).performClick();
        assertTrue(guide.isFinishing());
        // Both ways out, the OK button here and the back key below, finish with the same result
        // code.
        assertEquals(5964, shadowOf(guide).getResultCode());

        guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
        assertEquals(5964, shadowOf(guide).getResultCode());
    }

    @Test
    public void helpTermsAndLicencesOpenTheirPages() throws Exception {
        SettingActivity settings = openSettings();
        clickRow(settings, 3);
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // With the default locale the help page is the en path under the server address; the
        // locale test below shows what other countries get.
        assertEquals(AppServer.running().address + "/app/en/", help.getDataString());

        clickRow(settings, 4);
        WebView terms = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webViewTerms);
        // Terms load from bundled assets, here the international text.
        assertEquals("file:///android_asset/eula/international.txt", shadowOf(terms).getLastLoadedUrl());

        clickRow(settings, 5);
        WebView licences = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webViewLicense);
        assertEquals("file:///android_asset/license/index.html", shadowOf(licences).getLastLoadedUrl());
        // A link inside the page opens outside; a page of the app's assets stays in the WebView.
        String link = "http://www.apache.org/licenses/LICENSE-2.0";
        assertTrue(shadowOf(licences).getWebViewClient().shouldOverrideUrlLoading(licences, link));
        // The outside link is started as an activity whose data is the link itself.
        assertEquals(link, shadowOf(settings).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(licences).getWebViewClient().shouldOverrideUrlLoading(licences,
                "file:///android_asset/eula/es.txt"));
        // Returning false means the WebView loads the asset page itself and nothing new is
        // started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void animationRowNeedsThePurchaseAndFollowsTheOutputResolution() throws Exception {
        // Setting the billing flag before opening makes the settings list an extra animation row,
        // giving seven rows instead of six.
        AppUtils.getBillingPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("sku_effect_animation", true).commit();
        SettingActivity settings = openSettings();
        assertEquals(7, ((ListView) settings.findViewById(R.id.listViewSetting)).getCount());
        // Row 1 is now the animation row; by default it is auto and shows the size it resolves to.
        assertEquals("Auto : VGA (640 \u00D7 480)", subtitle(settings, 1));

        clickRow(settings, 1);
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount()); // auto, 640, 320
        choose(1);
        assertEquals("VGA (640 \u00D7 480)", subtitle(settings, 1));
        clickRow(settings, 0);
        choose(1); // a smaller output lowers the chosen animation size
        assertEquals("QVGA (320 \u00D7 240)", subtitle(settings, 1));
        clickRow(settings, 0);
        choose(0); // a larger one leaves it
        assertEquals("QVGA (320 \u00D7 240)", subtitle(settings, 1));
        clickRow(settings, 1);
        choose(0); // auto takes the first size up to 640 wide from the output size down
        assertEquals("Auto : VGA (640 \u00D7 480)", subtitle(settings, 1));
        // Under auto, a 1280 wide request is capped at 640.
        assertEquals(640, AppUtils.clampAnimationWidth(settings, 1280));
    }

    @Test
    public void countryPicksHelpAndTermsPages() throws Exception {
        // The qualifiers set the locale before the activity is built: a Japanese locale in Japan
        // gets help without the language path and the international terms.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        SettingActivity settings = openSettings();
        clickRow(settings, 3);
        assertEquals(AppServer.running().address + "/app/", shadowOf(settings).getNextStartedActivity().getDataString());
        clickRow(settings, 4);
        WebView terms = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webViewTerms);
        assertEquals("file:///android_asset/eula/international.txt", shadowOf(terms).getLastLoadedUrl());

        RuntimeEnvironment.setQualifiers("es-rMX");
        // A new activity is built directly so it reads the Mexican Spanish locale; it gets the
        // Spanish terms file but the English help path.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, 4);
        terms = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webViewTerms);
        assertEquals("file:///android_asset/eula/es.txt", shadowOf(terms).getLastLoadedUrl());
        clickRow(settings, 3);
        assertEquals(AppServer.running().address + "/app/en/", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
