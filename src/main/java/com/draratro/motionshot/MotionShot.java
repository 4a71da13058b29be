package com.draratro.motionshot;

import android.app.Application;

import com.a.a.b.f;
import com.a.a.b.g;
import com.a.a.b.h;

/**
 * The {@link android.app.Application} class for Motion Shot application.
 *
 */
public class MotionShot extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs once at process start, before any activity is created.
        g config = new h(getApplicationContext()).a();
        f.a().a(config);

        // Create the shared clip result holder.
        ClipResultHolder.getInstance();
    }
}
