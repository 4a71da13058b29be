/*
 * Runs the feedback box activity, V1Activity, end to end under Robolectric against an AppServer
 * test server, checking draft saving, posting and error handling. Each test starts from reset app
 * statics and a fresh server whose address is written into the settings preferences under
 * server_address, and both are torn down afterwards. The helpers open the box with an explicit
 * intent and poll the main looper until the question has loaded or the activity finishes. They
 * also read the answer field and the latest toast, and drive the close dialog from the header.
 */
package com.draratro.common.opinionBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.stubs.AppServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OpinionBoxTest {

    /**
     * Holds the posted comments and the question the server offers; a test may replace it after
     * restarting the server.
     */
    private AppServer server;

    /** A new process pointed at a fresh stand-in server. */
    @Before
    public void startServer() throws Exception {
        AppStart.newProcess();
        server = AppServer.running();
        // commit writes synchronously, so the address is stored before the first open reads it.
        AppUtils.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("server_address", server.address).commit();
    }

    @After
    public void stopServer() {
        AppServer.stop();
        // Statics are reset again after the test, so values set during it do not carry into later
        // tests that share the sandbox.
        AppStart.newProcess();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round so posted
     * callbacks run. The final sleep and idle run even after done turns true, so work posted right
     * after the condition is met also lands.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened by another app's intent, as the manifest lets it; waits for the question (or the close). */
    private static V1Activity open() throws InterruptedException {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), V1Activity.class.getName());
        // setup runs create, start and resume; the question loads asynchronously, so questionId is
        // read by reflection until it is set or the activity finishes.
        V1Activity box = Robolectric.buildActivity(V1Activity.class, intent).setup().get();
        waitFor(() -> box.isFinishing() || ReflectionHelpers.getField(box, "questionId") != null);
        return box;
    }

    private static EditText answer(Activity box) {
        return (EditText) box.findViewById(R.id.obEditTextAnswerBody);
    }

    private static String toast() {
        // The toast uses a custom view, so its text is read from the toastTextView inside it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }

    private static void close(Activity box, int button) {
        // The header click is the close action; with text in the answer it opens an alert, and the
        // given button of that alert is then clicked.
        box.findViewById(R.id.linearLayoutCommonMenuHeader).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draftIsSavedThenPostedAndStoredByTheServer() throws Exception {
        V1Activity box = open();
        answer(box).setText("More effects, please");
        // Back with text in the answer brings up the same close dialog as the header.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Save
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isFinishing());

        V1Activity again = open();
        assertEquals("More effects, please", answer(again).getText().toString());
        again.findViewById(R.id.obButtonPost).performClick();
        waitFor(again::isFinishing);
        // Exactly one comment reached the server, carrying the draft text and the id of the
        // question served when the box opened.
        assertEquals(1, server.comments.size());
        Map<String, String> comment = server.comments.get(0);
        assertEquals("More effects, please", comment.get("comment"));
        assertEquals("7", comment.get("question_id"));
        assertEquals("Thank you for your feedback.", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("", answer(open()).getText().toString()); // the sent draft is gone
    }

    @Test
    public void closeAsksOnlyWithTextAndDontSaveDropsTheDraft() throws Exception {
        V1Activity box = open();
        // With an empty answer the header closes the box at once, with no dialog.
        box.findViewById(R.id.linearLayoutCommonMenuHeader).performClick();
        assertTrue(box.isFinishing());

        box = open();
        answer(box).setText("Slower replay");
        // The positive button saves the draft, so the next open shows it again.
        close(box, AlertDialog.BUTTON_POSITIVE);
        box = open();
        close(box, AlertDialog.BUTTON_NEGATIVE); // Cancel
        assertFalse(box.isFinishing());
        assertEquals("Slower replay", answer(box).getText().toString());
        answer(box).append(" and zoom");
        V1Activity back = box;
        // Clearing questionId by reflection lets the wait below detect the reload that resume
        // starts; the text appended before the pause must survive that reload.
        ReflectionHelpers.setField(back, "questionId", null);
        new Instrumentation().callActivityOnPause(back);
        new Instrumentation().callActivityOnResume(back); // back in the app: the question loads again
        waitFor(() -> ReflectionHelpers.getField(back, "questionId") != null);
        assertEquals("Slower replay and zoom", answer(back).getText().toString());
        close(box, AlertDialog.BUTTON_NEUTRAL); // Don't save
        assertTrue(box.isFinishing());
        // Once the draft is dropped, the next open starts with an empty field.
        assertEquals("", answer(open()).getText().toString());
    }

    @Test
    public void serverAndConnectionErrorsLetTheUserPostAgain() throws Exception {
        V1Activity box = open();
        answer(box).setText("Night mode");
        // Changing the served question makes the post for question 7 fail on the server side, so
        // the box must show the internal error toast and re-enable Post.
        server.question = new String[] {"8", "1", "A newer question"}; // question 7 closed meanwhile
        box.findViewById(R.id.obButtonPost).performClick();
        // Post is disabled while sending, so waiting for it to be enabled again marks the end of
        // the attempt.
        waitFor(() -> box.findViewById(R.id.obButtonPost).isEnabled());
        assertEquals("An internal error occurred.", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertFalse(box.isFinishing());
        assertTrue(server.comments.isEmpty());

        // With the server down, the same post fails to connect, and the box stays open with its
        // text for another try.
        AppServer.stop();
        box.findViewById(R.id.obButtonPost).performClick();
        waitFor(() -> box.findViewById(R.id.obButtonPost).isEnabled());
        assertEquals("Could not connect to the server.", toast());
        assertFalse(box.isFinishing());

        server = AppServer.running();
        // A null question gives a reply the box cannot read, so the box closes as soon as it
        // opens, with the read error toast.
        server.question = null;
        // The restarted server has its own address, so the preference must be updated before
        // opening.
        AppUtils.getSettingsPrefs(box).edit().putString("server_address", server.address).commit();
        V1Activity noQuestion = open();
        assertTrue(noQuestion.isFinishing());
        assertEquals("Could not read the server response.", toast());
    }
}
