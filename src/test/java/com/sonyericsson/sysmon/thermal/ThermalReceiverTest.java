/*
 * Robolectric tests that launch the app's start activity and check how it reacts to the
 * CAMERA_HEATED_OVER_CRITICAL broadcast, to a status registered with SysmonService before launch,
 * and to a pause and resume cycle. Each test calls AppStart.launch and then reads the result
 * through Robolectric shadows: the latest alert dialog, the latest toast, and the application's
 * bound and unbound service connections.
 */
package com.sonyericsson.sysmon.thermal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.R;
import com.sonyericsson.psm.sysmonservice.SysmonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThermalReceiverTest {

    /**
     * The broadcast action that the launched activity reacts to; both the dialog test and the
     * pause test send it through the application context.
     */
    static final String OVERHEAT = "com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL";

    @Test
    public void overheatBroadcastShowsTheHighTemperatureDialog() throws Exception {
        Activity activity = AppStart.launch();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(OVERHEAT));
        // Robolectric queues the broadcast on the main looper, so idling the looper runs the
        // receiver before the test looks up the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.record_reaching_high_temperatures),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void warningStartupStatusShowsTheToastAndFinishes() throws Exception {
        // Registers status 603 before launch so the activity sees it at startup; the test expects
        // the launch itself to finish the activity and show a toast.
        SysmonService.register(603);
        Activity activity = AppStart.launch();
        assertTrue(activity.isFinishing());
        // The toast uses a custom view, so its text is read from R.id.toastTextView inside that
        // view.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView);
        assertEquals(activity.getString(R.string.record_reaching_high_temperatures), text.getText().toString());
    }

    @Test
    public void pauseUnbindsTheServiceAndStopsListening() throws Exception {
        Activity activity = AppStart.launch();
        assertFalse(activity.isFinishing());
        // Exactly one connection is bound after launch; the pause below is expected to unbind that
        // same one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        new Instrumentation().callActivityOnPause(activity);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(OVERHEAT));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means that no dialog was created during this test, so the receiver no longer
        // handles the broadcast after the pause.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        new Instrumentation().callActivityOnResume(activity);
        // After resume, one connection is bound again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
