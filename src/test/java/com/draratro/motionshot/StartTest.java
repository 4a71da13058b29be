/*
 * Launches the app through AppStart under Robolectric and checks that the running application is
 * MotionShot and that the first screen is a live RecordActivity whose preview slot holds a
 * Preview.
 */
package com.draratro.motionshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draratro.motionshot.record.Preview;
import com.draratro.motionshot.record.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsToTheRecordScreen() throws Exception {
        Activity activity = AppStart.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MotionShot);
        assertEquals(RecordActivity.class, activity.getClass());
        // isFinishing is checked so that a screen which only forwards elsewhere and closes itself
        // would not pass.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.preview) instanceof Preview);
    }
}
