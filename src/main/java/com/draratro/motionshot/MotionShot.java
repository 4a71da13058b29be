package com.draratro.motionshot;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The {@link android.app.Application} class for Motion Shot application.
 *
 */
public class MotionShot extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs once at process start, before any activity is created.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        // Create the shared clip result holder.
        ClipResultHolder.getInstance();
    }
}
