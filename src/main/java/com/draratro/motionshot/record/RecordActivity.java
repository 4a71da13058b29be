/*
 * Runs the camera screen that records a burst of preview frames, hands them to analysis and then
 * opens the edit screen. The RecordState value in mState drives the flow: Ready shows the preview
 * and controls, the first preview frame delivered in Ready switches to Recording, and a second
 * press or the time limit ends capture through finishRecording. Analyzing releases the camera
 * while AnalyzeController processes the frame files that the background ImageSaver wrote, and
 * finishRecording waits for that writer before building AnalyzeParams. Lifecycle callbacks open
 * and release the camera, the optional capturing-mode selector and the thermal receiver. onCreate
 * also handles a call in progress, the splash screen and the first-launch terms dialog.
 */
package com.draratro.motionshot.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.motionshot.R;
import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.Util.ImageSaver;
import com.draratro.motionshot.Util.RecordModeResolver;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.edit.FrameCompositor;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.setting.GuideActivity;
import com.draratro.motionshot.task.UpdateCheckTask;
import com.draratro.motionshot.video.PixelFormat;
import com.velnenor.camera.addon.capturingmode.CapturingModeSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Main screen where MotionShot is launched to shoot.
 */
public class RecordActivity extends Activity implements Camera.PreviewCallback {
    /**
     * Shoot sound player.
     */
    private ShutterSound mShutterSound;

    /**
     * Thermal receiver bound while the capturing mode add-on is available.
     */
    private com.sonyericsson.sysmon.thermal.ThermalReceiver mThermalReceiver;

    /**
     * Shoot button.
     */
    private ImageView mShootButton;

    /**
     * Menu button.
     */
    private ImageView mMenuButton;

    /**
     * Video button.
     */
    private ImageView mVideoButton;

    /**
     * Somc menu button.
     */
    ImageView mSomcMenuButton;

    /**
     * CapturingModeSelector class.
     */
    CapturingModeSelector mModeSelector;

    /**
     * Analyze controller.
     */
    AnalyzeController mController;

    /**
     * Analyze warning dialog.
     */
    private AlertDialog mWarningDialog;

    /**
     * Analyze error dialog.
     */
    AlertDialog mErrorDialog;

    /**
     * Update dialog; no update is requested while it is showing.
     */
    static AlertDialog sUpdateDialog;

    /**
     * Whether a call was active when the activity was created.
     */
    private boolean mInCall = false;

    /**
     * Target focus area image.
     */
    ImageView mFocusImage;

    /**
     * Notification message.
     */
    TextView mFocusNotification;

    /**
     * Layout to show album thumbnail in lower left.
     */
    RelativeLayout mAlbumThumbLayout;

    /**
     * Time of the first frame in shoot.
     */
    private long mRecordStartTime;

    /**
     * Previous frame time.
     */
    private long mLastFrameTime = 0;

    /**
     * Preview[Texture] instance.
     */
    Preview mPreview;

    /**
     * Somc mode enabled flag.
     */
    private boolean mSomcModeEnabled = false;

    /**
     * UI state.
     */
    RecordState mState = RecordState.Unknown;

    /**
     * Shoot pending flag for AF wait state.
     */
    boolean mShootPending = false;

    /**
     * Focus locked flag.
     */
    boolean mFocusLocked = false;

    /**
     * Image saving thread/handler.
     */
    private ImageSaver mFrameWriter = new ImageSaver();

    /**
     * Current frame number during a video capture.
     */
    int mFrameCount = 0;

    /**
     * Album image URI.
     */
    Uri mAlbumUri;

    /**
     * Album item mime type.
     */
    String mAlbumMimeType;

    /**
     * Handler for delayed operations.
     */
    Handler mHandler;

    /**
     * No camera dialog.
     */
    AlertDialog mNoCameraDialog;

    /**
     * Terms dialog from showConfirmDialog; onPause finishes the activity if this dialog is still
     * showing, so the screen cannot be left with the terms unanswered.
     */
    private AlertDialog mConfirmDialog;

    /**
     * Used to apply preview strobe effect.
     */
    private PreviewTrailRenderer mStrobeCallback;

    /**
     * Pending task, removed from the handler on pause.
     */
    Runnable mPendingRunnable;

    /**
     * Creates fade out animation with listener to hide.
     *
     * @param view View to fade out.
     * @return Animation
     */
    AlphaAnimation createFadeOut(final View view) {
        // Alpha runs from fully opaque (1) to transparent (0) over 200 ms; the Recording state
        // uses this to fade out the focus square when capture begins.
        final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(200);
        fadeOut.setAnimationListener(new ViewVisibilityAnimationListener(this, view));
        return fadeOut;
    }

    /**
     * Change UI visibility of both top and bottom controls at once.
     *
     * @param visibility Target control visibility.
     */
    void setControlsVisibility(final int visibility) {
        // Controls
        findViewById(R.id.relativeLayoutButtons).setVisibility(visibility);
        // Top bar
        findViewById(R.id.relativeLayoutRecordingHeader).setVisibility(visibility);
        // Progress bar
        findViewById(R.id.linearLayoutProgressIndicator).setVisibility(visibility);

        // While the splash layout is visible, the record controls are not touched, so the
        // INVISIBLE state set for them in onCreate survives until the splash is dismissed.
        if (findViewById(R.id.relativeLayoutSplash).getVisibility() != View.VISIBLE) {
            mController.setRecordVisibility(visibility);
        }
    }

    /**
     * Positions the yellow auto focus square.
     *
     * @param x Desired x position, in screen coordinates of the center.
     * @param y Desired y position, in screen coordinates of the center.
     */
    final void positionFocusImage(final int x, final int y) {
        // Set margins
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
        // Size is read from the current layout, so the square is centred on (x, y): with x = 960,
        // y = 540 and a 100 by 100 image, leftMargin is 910 and topMargin is 490.
        final int width = mFocusImage.getWidth();
        final int height = mFocusImage.getHeight();
        params.leftMargin = x - width / 2;
        params.topMargin = y - height / 2;
        // The right margin is taken from the y component of the screen size and the bottom margin
        // from the x component, matching startFocusPreview, which also takes its x from the y
        // component.
        params.rightMargin = AppUtils.getScreenSize(this).y - (width + params.leftMargin);
        params.bottomMargin = AppUtils.getScreenSize(this).x - (height + params.topMargin);

        // unset the center rule so that the margins take effect
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

        mFocusImage.setLayoutParams(params);
    }

    /**
     * Loads parameters from an intent.
     *
     * @param intent need parsed intent
     */
    private void loadDumpIntent(final Intent intent) {
        // The intent may carry a "dump" directory holding an info.json description of frames
        // captured earlier; without that extra nothing happens.
        final Bundle extras = intent.getExtras();
        if (extras == null) return;
        final String dump = extras.getString("dump");
        if (dump == null) return;

        try {
            final AnalyzeParams params = new AnalyzeParams();

            // info.json is read whole into a buffer sized by available() and decoded as UTF-8
            // before parsing.
            final File infoFile = new File(dump + "/info.json");
            final InputStream in = new FileInputStream(infoFile);
            final byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();
            final String jsonStr = new String(buf, "UTF-8");

            final JSONObject jsonObj = new JSONObject(jsonStr);

            // width, height, frameCount, duration, isExposureLocked and imageFormat are required
            // keys; getInt, getLong and getBoolean throw on a missing key, which sends control to
            // the catch block before analysis starts.
            params.width = jsonObj.getInt("width");
            params.height = jsonObj.getInt("height");
            params.frameCount = jsonObj.getInt("frameCount");
            // mFrameCount is set from the dump so startEditActivity can later compare the analyzed
            // frame count against it.
            mFrameCount = params.frameCount;

            final long duration = jsonObj.getLong("duration");
            mController.setElapsedTime(duration);
            params.isExposureLocked = jsonObj.getBoolean("isExposureLocked");
            params.cacheDir = new File(dump);
            // The stored integer code is turned back into a PixelFormat, the inverse of the toCode
            // call in startEditActivity.
            params.colorType = PixelFormat.fromCode(jsonObj.getInt("imageFormat"));

            // The state must become Analyzing before analysis starts, which also clears the
            // preview callback and releases the camera.
            updateUiState(RecordState.Analyzing);
            mController.startAnalyze(params);
            // Clear the intent so it is not handled again
            setIntent(null);
        } catch (final Exception e) {
        }
    }

    /**
     * @param context Context to use.
     * @return <code>true</code> if the camera has been disabled by device policy,
     *         <code>false</code> otherwise.
     */
    public static boolean isCameraDisabled(final Context context) {
        // The device policy query is only made from Ice Cream Sandwich onward; older releases
        // always report the camera as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final DevicePolicyManager dpm = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Passing null asks whether any active device admin has disabled the camera, not one
            // particular admin.
            return dpm.getCameraDisabled(null);
        }

        return false;
    }

    /**
     * Display a dialog on storage errors.
     *
     * @param error Error code.
     */
    private void showStorageError(final int error) {
        // Only the two storage statuses below produce a dialog; any other code returns early and
        // nothing is shown.
        CharSequence message = null;

        switch (error) {
        case RecordModeResolver.STATUS_UNAVAILABLE:
            message = getResources().getText(R.string.record_nostorage_message);
            break;

        case RecordModeResolver.STATUS_LOW_SPACE:
            // The number 500 is formatted into the low-space message string as text.
            final String space = Long.toString(500L);
            message = String.format(getResources().getString(R.string.record_noenoughspace_message), space);
            break;

        default:
            return;
        }

        final AlertDialog.Builder alert = new FullscreenAlertBuilder(this)
        .setTitle(getResources().getText(R.string.record_nostorage_title))
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new FinishOnClickListener(this));

        // The dialog is skipped when the activity is already finishing, since showing it then
        // would have no window to attach to.
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Opens the edit screen for the analyzed clip.
     */
    final void startEditActivity() {
        final Intent intent = new Intent(this, EditActivity.class);
        final long duration = mController.getElapsedTime();
        final SClipResult result = ClipResultHolder.getInstance().getClipResult();
        // Without a clip result from ClipResultHolder, no duration extra is added to the intent.
        if (result != null) {
            // Shorten the duration when fewer frames were used than captured
            intent.putExtra("duration", result.frameNum < mFrameCount - 4
                    ? duration * result.frameNum / (mFrameCount - 4) : duration);
        }
        // The pixel format is passed as an integer code so the edit screen reads frames in the
        // same format the analysis used.
        final PixelFormat colorType = mController.getAnalyzeParams().colorType;
        intent.putExtra("imageFormat", PixelFormat.toCode(colorType));
        intent.setAction(Intent.ACTION_VIEW);
        // Request code 5965 is matched in onActivityResult, which returns to Ready and frees
        // analysis and compositor resources when editing ends.
        startActivityForResult(intent, 5965);
        // Analysis is finished only after the edit screen has been launched with the elapsed time
        // and format read from the controller.
        mController.finishAnalyze();
    }

    /**
     * Posts the update task after a short delay.
     */
    private void scheduleRestart() {
        // ShowCloseDialogTask runs one second later on the UI thread through mHandler.
        mHandler.postDelayed(new ShowCloseDialogTask(this), 1000);
    }

    /**
     * Shows a dialog telling that the camera is not available.
     */
    final void showNoCameraDialog() {
        final AlertDialog.Builder alert = new FullscreenAlertBuilder(this)
        .setTitle(R.string.record_nocamera_title)
        .setMessage(R.string.record_nocamera_message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new FinishOnClickListener(this));

        // Showing the dialog only when no earlier one is still visible keeps repeated camera
        // failures from stacking several copies.
        if (!isFinishing() && (mNoCameraDialog == null || !mNoCameraDialog.isShowing())) {
            mNoCameraDialog = alert.show();
        }
    }

    /**
     * Check whether the user is in call.
     *
     * @return <code>true</code> if the user is in call, <code>false</code> otherwise.
     */
    final boolean isInCall() {
        boolean inCall = false;
        final TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Both an active call (off hook) and a ringing phone count as in call; idle and any
        // unknown state count as not in call.
        switch (telMgr.getCallState()) {
        case TelephonyManager.CALL_STATE_OFFHOOK:
        case TelephonyManager.CALL_STATE_RINGING:
            inCall = true;
            break;
        case TelephonyManager.CALL_STATE_IDLE:
        default:
            inCall = false;
            break;
        }
        return inCall;
    }

    /**
     * Initializes the preview index based on preference value.
     */
    final void initPreviewSize() {
        // With no resolution list from AppUtils, no preview size is selected here.
        final List<?> previewSizes = AppUtils.loadResolutionList(this);
        if (previewSizes != null) {
            int previewIndex = AppUtils.getSavedImageResolution(this);

            // A saved index outside 0 to size - 1, for example 5 when only three sizes exist, is
            // replaced by the preview's best index and saved, and the controller's time limit is
            // refreshed.
            if (previewIndex < 0 || previewIndex >= previewSizes.size()) {
                previewIndex = mPreview.findBestPreviewIndex();
                AppUtils.saveImageResolution(this, previewIndex);
                mController.setMaxTime(getRecordLimit());
            }

            mPreview.selectPreviewSize(previewIndex);
        }
    }

    /**
     * Determine the limit of current record mode.
     *
     * @return Record limit in time of milliseconds.
     */
    private int getRecordLimit() {
        // Recording is limited to 8000 ms, or 4000 ms when the preview is at least 1920 pixels
        // wide; a 1920 by 1080 preview gives 4000.
        int result = 8000;

        final Camera.Size previewSize = mPreview.getPreviewSize();
        if (previewSize != null && previewSize.width >= 1920) {
            result = 4000;
        }

        return result;
    }

    /**
     * Stops the preview strobe effect.
     */
    private void stopStrobe() {
        // The method can be called repeatedly: a second call finds no renderer and only hides the
        // overlay texture again.
        if (mStrobeCallback != null) {
            mStrobeCallback.release();
            mStrobeCallback = null;
        }

        if (mPreview != null) {
            mPreview.overlayTexture.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stop and finish recording.
     */
    private void finishRecording() {
        // Only a recording in progress is finished, so a shoot press and the time limit arriving
        // together start analysis once, since the first call leaves the Recording state.
        if (mState == RecordState.Recording) {
            // Exposure lock is read before the state change because switching to Analyzing
            // releases the camera.
            final boolean exposureLocked = mPreview.isAutoExposureLocked();

            mShutterSound.play(ShutterSound.endSoundId);
            updateUiState(RecordState.Analyzing);

            // Elapsed time is captured right after the end sound so it reflects the length of the
            // recording rather than the wait below.
            mController.updateElapsedTime();

            // The frame count is copied before waiting; onPreviewFrame is no longer fed because
            // Analyzing cleared the callback.
            final int frameCount = mFrameCount;
            final File dir = StorageDirs.getCurrentDir(this);

            // Analyze only after the background saving thread has finished
            while (mFrameWriter.isWorking()) {
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException e) {
                    // Do nothing
                }
            }

            final Camera.Size previewSize = mPreview.getPreviewSize();

            final AnalyzeParams params = new AnalyzeParams();
            params.width = previewSize.width;
            params.height = previewSize.height;
            params.frameCount = frameCount;
            params.isExposureLocked = exposureLocked;
            params.cacheDir = dir;
            // Frames captured live are always passed to analysis as YUV_420, unlike dumps, which
            // carry their own format code.
            params.colorType = PixelFormat.YUV_420;
            mController.startAnalyze(params);
        }
    }

    /**
     * Restarts current activity.
     */
    final void restartActivity() {
        // The current instance finishes and a fresh one is started with ACTION_VIEW; onResume uses
        // this once a call present at creation has ended.
        finish();
        final Intent intent = new Intent(this, RecordActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Checks whether background update is needed.
     *
     * @return <code>true</code> if the update is needed, <code>false</code> otherwise.
     */
    private boolean needsSplashUpdate() {
        final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = conMan.getActiveNetworkInfo();

        // Without a connected network no update is attempted.
        if (ni == null || !ni.isConnected()) {
            return false;
        }

        // While the update dialog is showing, no new update is requested, so the dialog is not
        // opened twice.
        if (sUpdateDialog != null && sUpdateDialog.isShowing()) {
            return false;
        }

        // A missing version_code preference reads as 0, so a stored 0 against an app version code
        // of 12 reports that an update is needed.
        final int savedVersion = AppUtils.getSettingsPrefs(this).getInt("version_code", 0);
        final int appVersion = AppUtils.getVersionCode(this);

        return savedVersion != appVersion;
    }

    /**
     * Cancel, stop and clear recording.
     */
    void cancelRecording() {
        // The preview callback is cleared before the state goes back to Ready, and the
        // controller's resources are freed after.
        mPreview.clearCallback();
        updateUiState(RecordState.Ready);
        mController.releaseResources();
    }

    /**
     * Load the thumbnail of lastly captured image.
     *
     * @return Bitmap of thumbnail.
     */
    private Bitmap loadAlbumThumbnail() {
        Bitmap result = null;

        // Somc mode reads the newest image from the media store; the other path uses the first
        // entry of the app's own image list.
        if (mSomcModeEnabled) {
            final String[] columns = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
            };

            // Images are sorted by DATE_TAKEN descending, so the first row is the most recently
            // taken picture.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                // Column 1 is the DATA path and column 4 the MIME type, following the order of the
                // columns array above.
                final String filename = cursor.getString(1);
                mAlbumUri = AppUtils.findImageUri(this, filename);
                mAlbumMimeType = cursor.getString(4);

                final File file = new File(filename);
                if (file.exists()) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Sampling by 4 shrinks each side to a quarter, so a 4000 by 3000 picture
                    // decodes to about 1000 by 750, in 16-bit RGB_565 with dithering.
                    options.inSampleSize = 4;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    result = BitmapFactory.decodeFile(filename, options);
                }
            }
            Helpers.closeQuietly(cursor);
        } else {
            // An empty file list leaves the result null, which updateUiState turns into a hidden
            // thumbnail.
            final String[] fileList = AppUtils.listImageFiles(this, false);
            if (fileList.length > 0) {
                try {
                    final ContentResolver resolver = getContentResolver();
                    Cursor cursor;
                    cursor = resolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=?",
                            new String[] { fileList[0] }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The file's media store ID is looked up by its DATA path and used to
                        // fetch a MINI_KIND thumbnail; if no row matches, the result stays null.
                        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        cursor.close();
                        result = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                                MediaStore.Images.Thumbnails.MINI_KIND, null);
                    } else if (cursor != null) {
                        cursor.close();
                    }

                    // The album URI and a generic image MIME type are set even when no thumbnail
                    // was found, so tapping the thumbnail layout refers to the same file.
                    mAlbumUri = AppUtils.findImageUri(this, fileList[0]);
                    mAlbumMimeType = "image/*";
                } catch (final Exception e) {
                    // Any failure in the lookup shows the corrupted-file icon instead of leaving
                    // the thumbnail empty.
                    result = BitmapFactory.decodeResource(getResources(), R.drawable.cam_photo_stack_file_corrupted_icn);
                }
            }
        }
        return result;
    }

    /**
     * Returns to the ready state and lets the screen turn off again.
     */
    final void returnToReady() {
        // Unlike cancelRecording, resources are freed before the state change and the
        // keep-screen-on flag is cleared after it.
        mController.releaseResources();
        updateUiState(RecordState.Ready);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Opens the guide screen.
     */
    final void showGuide() {
        final Intent intent = new Intent(this, GuideActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Request code 5964 is matched in onActivityResult, which then either schedules the update
        // task or fades out the splash.
        startActivityForResult(intent, 5964);
    }

    /**
     * Shows the analyze error dialog.
     */
    protected final void showAnalyzeError() {
        // Any earlier error dialog is dismissed first so only one is on screen.
        AppUtils.dismissSafely(mErrorDialog);

        final AlertDialog.Builder builder = new FullscreenAlertBuilder(this);
        builder.setTitle(R.string.analyze_error_title);
        builder.setMessage(R.string.analyze_error_message);
        builder.setPositiveButton(R.string.ok, new RecordDialogOkListener(this));
        builder.setOnCancelListener(new RecordDialogCancelListener(this));

        if (!isFinishing()) {
            // The dialog is kept in mErrorDialog so onDestroy can dismiss it if it is still
            // showing.
            mErrorDialog = builder.show();
        }
    }

    /**
     * Updates UI based on given record state.
     *
     * @param state Target state.
     */
    protected final void updateUiState(RecordState state) {
        // mState is assigned only after the switch, so code inside each case still sees the
        // previous state.
        switch (state) {
        case Unknown:
            break;

        case ModeSelect:
            setControlsVisibility(View.INVISIBLE);
            break;

        case Ready:
            // mSomcMenuButton is null when the capturing-mode add-on is missing, since onResume
            // clears it in that case.
            if (mSomcMenuButton != null) {
                mSomcMenuButton.setVisibility(View.VISIBLE);
            }

            setControlsVisibility(View.VISIBLE);

            mMenuButton.setEnabled(true);
            mMenuButton.setVisibility(View.VISIBLE);
            mVideoButton.setEnabled(true);
            mVideoButton.setVisibility(View.VISIBLE);
            mShootButton.setVisibility(View.VISIBLE);
            mShootButton.setImageResource(R.drawable.cam_capture_button_video_icn);
            mShootButton.setEnabled(true);
            // Each return to Ready resets the controller to the recording phase in camera mode,
            // restores the record limit and resets its view.
            mController.setPhase(RecordPhase.Recording, CaptureMode.Camera);

            final Bitmap albumBitmap = loadAlbumThumbnail();
            if (albumBitmap != null) {
                mAlbumThumbLayout.setVisibility(View.VISIBLE);
                final ImageView albumImageView = (ImageView) findViewById(R.id.imageViewAlbumThumb);
                albumImageView.setImageBitmap(albumBitmap);
            } else {
                mAlbumThumbLayout.setVisibility(View.INVISIBLE);
            }

            mController.setMaxTime(getRecordLimit());

            mController.resetView();

            mFocusImage.setImageResource(R.drawable.frame_touch);

            // Unless the preview is destroyed, a camera that is not ready yet is opened through
            // the surface task; a ready camera goes straight to focus and preview.
            if (!mPreview.destroyed) {
                if (!mPreview.isCameraReady()) {
                    mPreview.startSurfaceTask();
                } else {
                    startFocusPreview();
                }
            }
            break;

        case Recording:
            // The strobe overlay is stopped because capture takes over the preview callback.
            stopStrobe();

            if (mSomcMenuButton != null) {
                mSomcMenuButton.setVisibility(View.INVISIBLE);
            }

            mMenuButton.setVisibility(View.INVISIBLE);
            mVideoButton.setVisibility(View.INVISIBLE);

            // Hide album thumbnail from gallery view
            mAlbumThumbLayout.setVisibility(View.INVISIBLE);

            // The shoot button stays disabled until onPreviewFrame re-enables it after one second
            // of recording, so an early press cannot stop capture.
            mShootButton.setEnabled(false);
            mShootButton.setVisibility(View.VISIBLE);
            mShootButton.setImageResource(R.drawable.cam_capture_button_rec_pressed_icn);
            // The controller's timer starts from the wall-clock time of this first frame.
            mController.startRecording(System.currentTimeMillis());
            final AlphaAnimation fadeOutFocus = createFadeOut(mFocusImage);
            mFocusImage.setAnimation(fadeOutFocus);
            mShutterSound.play(ShutterSound.startSoundId);
            break;

        case Analyzing:
            // The callback is cleared before the camera is released so no further frames reach
            // onPreviewFrame during analysis.
            mPreview.clearCallback();
            stopStrobe();

            mPreview.releaseCamera();

            mFocusImage.setVisibility(View.INVISIBLE);
            mFocusNotification.setVisibility(View.INVISIBLE);

            mShootButton.setVisibility(View.INVISIBLE);
            mShootButton.setEnabled(false);
            break;

        default:
            break;
        }

        mState = state;
    }

    /**
     * Shows the warning dialog for a partially failed analysis.
     */
    protected final void showAnalyzeWarning() {
        AppUtils.dismissSafely(mWarningDialog);

        final AlertDialog.Builder builder = new FullscreenAlertBuilder(this);
        builder.setTitle(R.string.analyze_warning_title);

        // The dialog's custom layout carries the warning text; its second message view is filled
        // with the analyze error message.
        final View layout = getLayoutInflater().inflate(R.layout.analyze_partially_failed_dialog,
                (ViewGroup) getCurrentFocus());
        final TextView textView = (TextView) layout.findViewById(R.id.textViewDialogMessage2);
        textView.setText(R.string.analyze_error_message);

        builder.setView(layout);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Yes and No are routed to separate listeners, and the dialog cannot be dismissed with the
        // back key.
        builder.setPositiveButton(android.R.string.yes, new AnalyzedDialogClickListener(this));
        builder.setNegativeButton(android.R.string.no, new RetryDialogClickListener(this));
        builder.setOnCancelListener(new CancelDialogListener(this));
        builder.setCancelable(false);

        if (!isFinishing()) {
            mWarningDialog = builder.show();
        }
    }

    /**
     * Shutter button click listener.
     */
    public final void handleShootPressed() {
        // A disabled button means a press is ignored, such as one within the first second of a
        // recording.
        if (!mShootButton.isEnabled()) {
            return;
        }

        if (mState == RecordState.Ready) {
            mShootButton.setImageResource(R.drawable.cam_capture_button_video_pressed_icn);
        } else if (mState == RecordState.Recording) {
            mShootButton.setImageResource(R.drawable.cam_capture_button_rec_pressed_icn);
        }

        // Menu and video buttons stay disabled after a storage error until the next return to
        // Ready enables them again.
        mMenuButton.setEnabled(false);
        mVideoButton.setEnabled(false);

        if (mState == RecordState.Ready) {
            int status = AppUtils.getStorageStatus(this);
            if (status != RecordModeResolver.STATUS_OK) {
                showStorageError(status);
                return;
            }

            // In Ready, the action depends on the focus state: FOCUSED_LOCK captures at once,
            // ASSERT_FOCUS only marks the shot as pending, and WAITING marks it pending and starts
            // focusing. Any other state only leaves the side buttons disabled.
            final int cameraState = mPreview.getState();
            switch (cameraState) {
            case Preview.FOCUSED_LOCK:
                startCapture();
                break;

            case Preview.ASSERT_FOCUS:
                mShootPending = true;
                break;

            case Preview.WAITING:
                mShootPending = true;
                mPreview.startFocusThread();
                break;

            default:
                break;
            }
        } else if (mState == RecordState.Recording) {
            // A press during Recording ends the capture.
            finishRecording();
        }
    }

    /**
     * If still or preview mode, enable focusing.
     */
    public final void startFocusPreview() {
        // The saved preview size is reapplied each time focusing starts.
        final int previewIndex = AppUtils.getSavedImageResolution(this);
        mPreview.selectPreviewSize(previewIndex);

        mFocusNotification.setVisibility(View.VISIBLE);
        mFocusNotification.setText(R.string.record_tap_to_focus);

        // The default focus area is the screen centre, with x taken from the y component of the
        // screen size: a size of (1080, 1920) gives focus at (960, 540).
        final int x = AppUtils.getScreenSize(this).y / 2;
        final int y = AppUtils.getScreenSize(this).x / 2;
        mPreview.setFocusArea(x, y);

        positionFocusImage(x, y);
        mFocusImage.setVisibility(View.VISIBLE);

        mPreview.restartPreview();

        // The preview_strobe setting defaults to on; the trail renderer is built once, for the
        // current preview size, and kept until stopStrobe releases it.
        if (AppUtils.getSettingsPrefs(this).getBoolean("preview_strobe", true)) {
            if (mPreview != null) {
                if (mStrobeCallback == null) {
                    final Camera.Size previewSize = mPreview.getPreviewSize();
                    if (previewSize != null) {
                        mStrobeCallback = new PreviewTrailRenderer(mPreview.overlayTexture, previewSize);
                        mPreview.setPreviewCallback(mStrobeCallback);
                    }
                }

                mPreview.overlayTexture.setVisibility(View.VISIBLE);
            }
        } else {
            // With the strobe off, the preview callback is removed and the overlay takes no layout
            // space.
            mPreview.setPreviewCallback(null);
            mPreview.overlayTexture.setVisibility(View.GONE);
        }

        // Focus is unlocked again, so the focus key in onKeyDown aims at the preview centre.
        mFocusLocked = false;
    }

    /**
     * Show terms confirmation dialog.
     */
    public final void showConfirmDialog() {
        final AlertDialog.Builder builder = AppUtils.buildTermsDialog(this);

        // OK goes to ConfirmClickListener and Cancel to FinishOnClickListener; the dialog cannot
        // be cancelled otherwise.
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this))
        .setNegativeButton(R.string.cancel, new FinishOnClickListener(this))
        .setCancelable(false);

        if (!isFinishing()) {
            mConfirmDialog = builder.show();
        }
    }

    /**
     * Real frame capture process.
     */
    protected final void startCapture() {
        // Frame numbering restarts at 0 and a new timestamped directory is created before
        // focusing, so the files sclip.input.file.0, .1 and so on start in the new directory.
        mFrameCount = 0;
        StorageDirs.createTimestampDir(this);
        // This activity is passed as the Camera.PreviewCallback, so its onPreviewFrame collects
        // the frames.
        mPreview.requestAutoFocus(this);
    }

    /**
     * Plays the fade out animation on the splash screen.
     */
    public final void fadeOutSplash() {
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        // SplashAnimationListener handles what happens once the fade ends.
        fadeOut.setAnimationListener(new SplashAnimationListener(this));

        final View rl = findViewById(R.id.relativeLayoutSplash);
        rl.startAnimation(fadeOut);
    }

    /**
     * Shows an alert when the device temperature has risen too high.
     */
    public final void showHighTemperatureDialog() {
        // Elapsed time is fixed and the camera freed before the alert, in the same order as
        // finishRecording's shutdown.
        mController.updateElapsedTime();
        mPreview.clearCallback();
        stopStrobe();
        mPreview.releaseCamera();

        // ShowModeSelectorTask runs two seconds later on the UI thread, independent of the alert.
        mHandler.postDelayed(new ShowModeSelectorTask(this), 2000);

        final AlertDialog.Builder alert = new FullscreenAlertBuilder(this)
        .setTitle(android.R.string.dialog_alert_title)
        .setMessage(R.string.record_reaching_high_temperatures)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.ok, new FinishOnClickListener(this))
        .setOnKeyListener(new KeyBlockListener(this));

        // The dialog is created rather than shown from the builder so that touches outside it can
        // be turned off first; KeyBlockListener handles key presses.
        final AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 5964 is the guide screen, 5965 the edit screen and 5968 a request whose result intent
        // may carry a dump directory.
        if (requestCode == 5964) {
            if (needsSplashUpdate()) {
                scheduleRestart();
            } else {
                fadeOutSplash();
            }
        } else if (requestCode == 5965) {
            updateUiState(RecordState.Ready);
            mController.releaseResources();
            FrameCompositor.release();
        } else if (requestCode == 5968) {
            if (data != null) {
                loadDumpIntent(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        switch (mState) {
        // Back is ignored while in the Analyzed state.
        case Analyzed:
            break;

        case ModeSelect:
            // In mode selection, back closes the selector if one exists and returns to Ready.
            if (mModeSelector != null) {
                mModeSelector.close();
            }

            updateUiState(RecordState.Ready);
            break;

        case Ready:
            super.onBackPressed();
            break;

        // Back during a recording cancels it instead of leaving the screen.
        case Recording:
            cancelRecording();
            break;

        case Analyzing:
            // During analysis the controller's back dialog is shown instead of leaving.
            mController.showBackDialog();
            break;

        default:
            super.onBackPressed();
            break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A short toast naming the new orientation is shown; other orientation values show
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // An intent flagged as brought to front finishes this instance right away; the handler is
        // created before that, so onPause can still call it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Just finish the duplicate task
            finish();
            return;
        }

        Helpers.countRecordStart(this);

        AppUtils.enableFullscreen(this);

        // During a call only a black view and an alert are shown; the controller, preview and
        // buttons stay null and mState stays Unknown, which is why onPause checks
        // mFocusNotification and onDestroy checks mController.
        mInCall = isInCall();
        if (mInCall) {
            final View view = new View(this);
            view.setBackgroundColor(Color.BLACK);
            setContentView(view);

            final AlertDialog.Builder alert = new FullscreenAlertBuilder(RecordActivity.this)
            .setTitle(R.string.record_calling_title)
            .setMessage(R.string.record_calling_message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.ok, new FinishOnClickListener(this))
            .setOnKeyListener(new BackKeyListener(this));

            final AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(false);

            if (!isFinishing()) {
                dialog.show();
            }

            // DismissAndFinishTask runs after 180000 ms, and a separate PollingTask thread is
            // started with the same dialog.
            mHandler.postDelayed(new DismissAndFinishTask(this, dialog), 180000);
            new Thread(new PollingTask(this, dialog)).start();
        } else {
            setContentView(R.layout.activity_record);

            mShootButton = (ImageView) findViewById(R.id.buttonShoot);
            mShootButton.setImageResource(R.drawable.cam_capture_button_video_pressed_icn);
            mShootButton.setOnClickListener(new ControlClickListener(this));

            // The controller is created before the splash code below, which calls it to hide the
            // record controls.
            mController = new AnalyzeController(this, new AnalysisResultListener(this), CaptureMode.Camera);

            mFocusImage = (ImageView) findViewById(R.id.focusImageview);
            mFocusNotification = (TextView) findViewById(R.id.textViewFocusNotification);

            mPreview = (Preview) findViewById(R.id.preview);
            mPreview.setOnTouchListener(new FrameTouchListener(this));
            mPreview.setListener(new RecordActivityCallback(this));

            // A storage problem at launch shows its dialog but does not stop the rest of setup.
            int status = AppUtils.getStorageStatus(this);
            if (status != RecordModeResolver.STATUS_OK) {
                showStorageError(status);
            }

            boolean splashEnabled = false;
            final boolean needsUpdate = needsSplashUpdate();

            // First launch posts the terms dialog one second later; first launch or a needed
            // update both set splashEnabled, so the splash is not faded out yet.
            if (AppUtils.isFirstLaunch(this)) {
                // Post the first-launch task after a short delay
                mHandler.postDelayed(new ShowConfirmDialogTask(this), 1000);
                splashEnabled = true;
            } else if (needsUpdate) {
                scheduleRestart();
                splashEnabled = true;
            }

            final boolean isFirstLaunch = AppUtils.isFirstLaunch(this);
            // Show the splash screen on first launch, after an update or once per process
            if (isFirstLaunch || needsUpdate || !sSplashShown) {
                final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutSplash);
                final ImageView imageViewSplashBg = (ImageView) rl.findViewById(R.id.imageViewSplashBg);

                final String cacheDir = StorageDirs.getExternalCacheDir(this).getAbsolutePath();
                final String splashPath = cacheDir + "/splash.jpg";
                final File splashFile = new File(splashPath);

                // The splash shows an image already cached in splash.jpg, or no background image
                // when none exists yet.
                if (splashFile.exists()) {
                    imageViewSplashBg.setImageURI(Uri.fromFile(splashFile));
                } else {
                    imageViewSplashBg.setVisibility(View.GONE);
                }

                // Choose a random splash image
                final String splashUrl = AppUtils.serverUrl(this, "http://media.example/api/motionshot/splash/assets/img/gallery/")
                + (new Random().nextInt(16) + 1) + ".jpg";
                // A random number from 1 to 16, from nextInt(16) + 1, selects the image downloaded
                // into splash.jpg.
                AppUtils.downloadFile(splashUrl, splashFile);

                rl.setVisibility(View.VISIBLE);
                rl.setOnTouchListener(new ConsumeTouchListener(this));

                // Hide the record controls until the splash is dismissed
                mController.setRecordVisibility(View.INVISIBLE);

                // When no terms dialog or update is pending, the splash begins fading out at once.
                if (splashEnabled == false) {
                    fadeOutSplash();
                }

                sSplashShown = true;

                // The update check runs once per process; its second argument is true unless this
                // is the first launch.
                if (!sUpdateCheckStarted) {
                    sUpdateCheckStarted = true;
                    new UpdateCheckTask(this, !isFirstLaunch).execute();
                }
            }

            mAlbumThumbLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAlbumThumb);
            mAlbumThumbLayout.setOnClickListener(new OpenAlbumItemListener(this));

            mMenuButton = (ImageView) findViewById(R.id.imageViewMenu);
            mMenuButton.setOnClickListener(new OpenSettingListener(this));

            mVideoButton = (ImageView) findViewById(R.id.imageViewVideo);
            mVideoButton.setOnClickListener(new OpenGalleryListener(this));

            // The state is recorded as Unknown; onResume moves it to Ready once the preview
            // texture is available.
            updateUiState(RecordState.Unknown);

            // The shutter sound player is created only once per instance.
            if (mShutterSound == null) {
                mShutterSound = new ShutterSound();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The thermal receiver is normally unbound in onPause; this covers the case where it is
        // still bound.
        if (mThermalReceiver != null) {
            mThermalReceiver.unbindSysmonService();
            mThermalReceiver = null;
        }

        stopStrobe();

        // Release camera hardware
        if (mPreview != null && mPreview.isCameraReady()) {
            mPreview.releaseCamera();
        }

        if (mController != null) {
            // Analysis is cancelled, finished and its resources freed before the state is reset,
            // so no analysis outlives the activity.
            mController.cancelAnalyze();
            mController.finishAnalyze();
            mController.releaseResources();

            updateUiState(RecordState.Unknown);
        }

        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }

        if (mShutterSound != null) {
            mShutterSound.release();
        }

        super.onDestroy();
    }

    /**
     * Camera key down event.
     */

    private Boolean mCameraKeyDown = false;
    /**
     * Focus key down event.
     */
    private Boolean mFocusKeyDown = false;

    /**
     * Returning true consumes the camera key so the system does not act on it.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Holding the camera key sends repeated key-downs; only the first triggers a shot
            // until onKeyUp clears the flag.
            if (!mCameraKeyDown) {
                handleShootPressed();
            }
            mCameraKeyDown = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_FOCUS && !mFocusKeyDown) {
                // With focus unlocked, the focus key aims at the preview centre, but only in Ready
                // and when that point lies inside the preview rectangle.
                if (!mFocusLocked) {
                    mFocusKeyDown = true;

                    final int x = mPreview.getWidth() / 2;
                    final int y = mPreview.getHeight() / 2;
                    final Rect previewRect = mPreview.getPreviewRect();

                    if (event.getAction() == KeyEvent.ACTION_DOWN && mState == RecordState.Ready
                            && previewRect.contains(x, y)) {
                        // A focus already in progress is not restarted; the key is consumed either
                        // way.
                        if (mPreview.getState() != Preview.ASSERT_FOCUS) {
                            mPreview.setFocusArea(x, y);
                            mPreview.startFocusThread();
                        }
                        return true;
                    }
                    // The flag stays set even when the key is not consumed, so repeats are ignored
                    // until the key is released.
                    return false;
                }

                // With focus locked, focusing restarts in Ready and the key is still passed to the
                // default handling.
                if (mState == RecordState.Ready) {
                    mFocusKeyDown = true;
                    mPreview.startFocusThread();
                }
            }
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean result = true;

        // Releasing the camera or focus key clears its flag so the next press is handled; both
        // key-ups are consumed.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            mCameraKeyDown = false;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            mFocusKeyDown = false;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // If an edit screen is active, it is brought up by its explicit component with the EDIT
        // action before the new intent is examined.
        if (EditActivity.hasActiveActivity()) {
            final Intent editIntent = new Intent();
            editIntent.setComponent(new ComponentName("com.draratro.motionshot",
                    "com.draratro.motionshot" + ".edit.EditActivity"));
            editIntent.setAction("com.draratro.motionshot.action.EDIT");
            startActivity(editIntent);
        }

        // The new intent is read directly because getIntent still returns the old one here.
        if (intent != null) {
            loadDumpIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        switch (mState) {
        // A recording in progress is cancelled, not analyzed, when the screen is paused.
        case Recording:
            cancelRecording();
            break;

        default:
            break;
        }

        stopStrobe();

        if (mPreview != null) {
            // The camera is released both when open and while it is still opening.
            if (mPreview.isCameraReady() || mPreview.isCameraOpening()) {
                mPreview.releaseCamera();
            }
        }

        // The mode selector is closed and released each pause; onResume builds a new one.
        if (mModeSelector != null) {
            if (mModeSelector.isOpened()) {
                mModeSelector.close();
            }

            mModeSelector.release();
            mModeSelector = null;
        }

        // The receiver registered in onResume is unregistered and unbound here so each resume
        // registers it once.
        if (mThermalReceiver != null) {
            unregisterReceiver(mThermalReceiver);
            mThermalReceiver.unbindSysmonService();
            mThermalReceiver = null;
        }

        // A shot pending on autofocus is dropped so it does not fire after resuming; onResume
        // clears it too.
        mShootPending = false;

        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            finish();
        }

        // Not set when the activity was created during a call
        if (mFocusNotification != null) {
            mFocusNotification.clearAnimation();
        }

        // Any delayed task stored in mPendingRunnable is removed so it cannot run while paused.
        mHandler.removeCallbacks(mPendingRunnable);

        super.onPause();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final long currTime = System.currentTimeMillis();
        // The first frame delivered while Ready starts the recording and its clock.
        if ((mState == RecordState.Ready)) {
            updateUiState(RecordState.Recording);
            mRecordStartTime = currTime;
        }

        // Stop automatically when the record limit is reached
        if (currTime - mRecordStartTime > getRecordLimit()) {
            mController.updateProgress(currTime);
            finishRecording();
        } else {
            mController.updateProgress(currTime);

            // The shoot button becomes usable again after more than one second of recording.
            if (currTime - mRecordStartTime > 1000) {
                mShootButton.setEnabled(true);
                mShootButton.setImageResource(R.drawable.cam_capture_button_rec_icn);
            }

            // Limit the capture rate to one frame per 66 ms
            if (currTime - mLastFrameTime >= 66L) {
                // When the writer's queue is full the frame is dropped without moving
                // mLastFrameTime, so the next frame is tried at once; only saved frames raise
                // mFrameCount.
                if (!mFrameWriter.isQueueFull()) {
                    mLastFrameTime = currTime;
                    mFrameWriter.enqueueSave(this, data, "sclip.input.file." + mFrameCount);
                    mFrameCount++;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mShootPending = false;

        // An instance created during a call restarts itself once the call has ended.
        if (mInCall) {
            if (!isInCall()) {
                restartActivity();
            }
        } else {
            initPreviewSize();
            mSomcModeEnabled = false;

            final ViewGroup container = (ViewGroup) findViewById(R.id.modeselector_container);

            mSomcMenuButton = (ImageView) findViewById(R.id.imageViewSomcMenu);

            // Initialize togglebutton for capturingmode
            try {
                // Loading the class by name checks that the capturing-mode add-on is present; any
                // Throwable, such as a missing class, leaves Somc mode off.
                Class.forName("com.velnenor.camera.addon.capturingmode.CapturingModeSelector");
                if (mModeSelector != null && mModeSelector.isOpened()) {
                    mModeSelector.close();
                }

                mModeSelector = new CapturingModeSelector(this, container);
                mModeSelector.setOnModeSelectListener(new ModeSelectListener(this));

                mModeSelector.setOnModeFinishListener(new ModeFinishListener(this));

                mSomcMenuButton.setOnTouchListener(new ModeSelectorTouchListener(this));

                // The thermal receiver listens for the camera-heated broadcast and reports through
                // OverheatListener.
                mThermalReceiver = new com.sonyericsson.sysmon.thermal.ThermalReceiver(this);
                registerReceiver(mThermalReceiver, new IntentFilter("com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL"));
                mThermalReceiver.bindSysmonService();
                mThermalReceiver.setListener(new OverheatListener(this));

                mSomcModeEnabled = true;
            } catch (final Throwable e) {
                // SOMC mode not available
            }

            // Without the add-on, the mode selector container is hidden and the menu button
            // reference set to null, so later code skips it.
            if (!mSomcModeEnabled) {
                // Hide mode selector UI components
                container.setVisibility(View.GONE);

                mSomcMenuButton.setVisibility(View.GONE);
                mSomcMenuButton = null;
            }

            mAlbumThumbLayout.setEnabled(true);

            // A Ready screen is refreshed, and an Unknown one becomes Ready only when the preview
            // texture already exists.
            if (mState == RecordState.Ready) {
                updateUiState(RecordState.Ready);
            } else if ((mState == RecordState.Unknown) && (mPreview.previewTexture.isAvailable())) {
                updateUiState(RecordState.Ready);
            }

            // A dump passed in the launching intent is loaded on resume; loadDumpIntent clears the
            // intent once analysis has started.
            final Intent intent = getIntent();
            if (intent != null) {
                loadDumpIntent(intent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An instance created during a call finishes as soon as it is no longer visible.
        if (mInCall) {
            finish();
        }
    }

    /**
     * Whether the update check task has been started.
     */
    private static boolean sUpdateCheckStarted = false;

    /**
     * A flag to determine if the splash screen was shown or not.
     */
    private static boolean sSplashShown = false;
}
