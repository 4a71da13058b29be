package com.draratro.motionshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app in Robolectric the way Android would. The Application comes from the
 * manifest, then the manifest's launcher activity is created and resumed, with Robolectric's camera
 * shadow holding one back camera (the device's stand-in); the shown TextureViews then get their
 * surfaces, as the device gives them once the window is drawn. Prints the activity that is showing and
 * writes a picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land", shadows = { com.draratro.motionshot.stubs.Mp4ExtractorShadow.class, com.draratro.motionshot.stubs.H264CodecShadow.class,
        com.draratro.motionshot.stubs.TextureViewShadow.class, com.draratro.motionshot.stubs.SurfaceViewShadow.class })
public class AppStart {

    /** One back camera, as the device would have. */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A new process: the app's statics start empty, as they would (a test class shares one sandbox). */
    public static void newProcess() {
        for (String field : new String[] { "settingsPrefs", "logPrefs", "billingPrefs" }) {
            ReflectionHelpers.setStaticField(com.draratro.motionshot.Util.AppUtils.class, field, null);
        }
        ReflectionHelpers.setStaticField(com.draratro.motionshot.record.RecordActivity.class, "sSplashShown", false);
        ReflectionHelpers.setStaticField(com.draratro.motionshot.record.RecordActivity.class, "sUpdateCheckStarted", false);
        ReflectionHelpers.setStaticField(com.draratro.motionshot.record.RecordActivity.class, "sUpdateDialog", null);
        ReflectionHelpers.setStaticField(com.draratro.motionshot.Util.StorageDirs.class, "currentDir", null);
        ClipResultHolder.getInstance().setClipResult(null);
    }

    /** The launcher activity, created and resumed from the manifest's MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        addBackCamera();
        com.draratro.motionshot.Util.AppUtils.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("server_address", com.draratro.motionshot.stubs.AppServer.running().address).commit();
        com.draratro.motionshot.stubs.MediaStoreProvider.register();
        com.velnenor.cameracommon.provider.CapturingModesProvider.register();
        com.sonyericsson.psm.sysmonservice.SysmonService.register(600);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        deliverSurfaces(activity.getWindow().getDecorView());
        settle();
        return activity;
    }

    /** Gives each shown TextureView without one its surface and tells its listener, as the device does on drawing. */
    public static void deliverSurfaces(View view) {
        if (view instanceof TextureView && view.isShown() && !((TextureView) view).isAvailable()) {
            TextureView texture = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                deliverSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** What the view shows on the screen. */
    public static Bitmap picture(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** Runs the main looper until the app's AsyncTasks are done (at most 10 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0, idleTimes = 0; i < 200 && idleTimes < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            idleTimes = asyncTasksIdle() ? idleTimes + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean asyncTasksIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        return ReflectionHelpers.getField(serial, "mActive") == null
                && ((Collection<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty()
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a dialog shows in its own window, over the activity's
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Showing: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + ", screen: " + out.getAbsolutePath());
    }
}
