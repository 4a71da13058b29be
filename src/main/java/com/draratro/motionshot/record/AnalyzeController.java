/*
 * Drives the record screen's progress widgets through a recording countdown and then an image
 * analysis run, and passes the outcome to an AnalyzeCallback. startRecording sets the start time
 * that updateProgress and updateElapsedTime measure against, so it must run before them.
 * startAnalyze builds an ImageAnalyzer with this object as its listener. The analyzer's onStart,
 * onProgress, onEnd and onCancel callbacks update the views, and the end and cancel paths reach
 * the callback through runnables posted on a Handler. finishAnalyze and releaseResources tear down
 * the analysis and the cached clip data.
 */
package com.draratro.motionshot.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.CacheCleaner;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.ImageAnalyzer;
import com.draratro.motionshot.engine.ImageAnalyzerListener;
import com.draratro.motionshot.engine.SClipResult;

public final class AnalyzeController implements ImageAnalyzerListener {
    /**
     * Package-private so the helper runnables and dialog listeners in this package can reach the
     * activity, handler, views, analyzer and callback directly.
     */
    Activity activity;
    Handler handler;
    private AnalyzeParams analyzeParams = null;

    TextView stateText;
    private TextView timeText;
    private TextView endText;
    ImageView recordingImage;
    AnalyzeProgressIcon analyzeIcon;
    AnalyzeProgressView progressView;
    private RecordProgressView recordProgressView;
    ImageAnalyzer analyzer = null;

    /**
     * Milliseconds since startTime, capped at maxTime by updateElapsedTime, or overwritten
     * directly through setElapsedTime.
     */
    private long elapsedTime;
    private long startTime;
    /**
     * Recording length in milliseconds, 4000 by default; it divides in updateProgress, so it must
     * not be zero.
     */
    private int maxTime = 4 * 1000;

    AnalyzeCallback listener;
    private AlertDialog backDialog;
    private CacheCleaner cacheCleaner;
    private CaptureMode mode;

    public AnalyzeController(Activity activity, AnalyzeCallback listener, CaptureMode mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        // A Handler built without a looper binds to the thread that constructs the controller, so
        // every posted runnable runs on that thread.
        handler = new Handler();

        progressView = (AnalyzeProgressView) this.activity.findViewById(R.id.analyzeProgressView);
        recordProgressView = (RecordProgressView) this.activity.findViewById(R.id.surfaceViewRecordProgress);

        // Both surface views are placed on top of the window so they draw over the other views.
        recordProgressView.setZOrderOnTop(true);
        stateText = (TextView) this.activity.findViewById(R.id.textViewRecordState);
        analyzeIcon = (AnalyzeProgressIcon) this.activity.findViewById(R.id.progressBarAnalyze);
        analyzeIcon.setZOrderOnTop(true);
        recordingImage = (ImageView) this.activity.findViewById(R.id.imageViewRecording);
        timeText = (TextView) this.activity.findViewById(R.id.textViewRecordTime);
        endText = (TextView) this.activity.findViewById(R.id.textViewRecordEnd);
    }

    /**
     * Wall-clock time since startTime, capped at maxTime; with maxTime 4000, a start 1000 ms ago
     * gives 1000, and a start 5000 ms ago gives 4000.
     */
    public final void updateElapsedTime() {
        elapsedTime = System.currentTimeMillis() - startTime;

        if (elapsedTime > maxTime)
            elapsedTime = maxTime;
    }

    public final void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * Maps a timestamp onto a 0..1000 bar scale and mm:ss-tenths labels; with startTime T and
     * currentTimestamp T+2000 under maxTime 4000, progress is 2000 and the bar value is 500.
     */
    public final void updateProgress(long currentTimestamp) {
        int progress = (int) (currentTimestamp - startTime);

        // Within 100 ms of the end the bar snaps to full; with maxTime 4000, a progress of 3950
        // becomes 4000 and the bar value becomes 1000.
        if (progress + 100 > maxTime) {
            progress = maxTime;
        }

        if (progress < 0) {
            progress = 0;
        }

        // Same 0..1000 scale that resetView sets as the bar's maximum.
        int val = progress * 1000 / maxTime;
        recordProgressView.setProgress(val);

        if (timeText != null) {
            timeText.setText(AppUtils.formatTenths(progress, maxTime));
        }

        if (endText != null) {
            endText.setText(AppUtils.formatTenths(maxTime, maxTime));
        }
    }

    /**
     * Each call replaces the analyzer and the stored params, so only the newest ImageAnalyzer
     * sends callbacks to this controller.
     */
    public final void startAnalyze(AnalyzeParams params) {
        // The icon animation variant depends only on whether the mode is TennisVideo.
        analyzeIcon.startAnimation(CaptureMode.TennisVideo == mode);

        recordProgressView.setProgress(0);
        recordProgressView.setState(RecordPhase.Analyzing, mode);
        recordProgressView.setVisibility(View.VISIBLE);
        recordingImage.setVisibility(View.INVISIBLE);

        if (timeText != null) {
            timeText.setText("");
        }

        if (endText != null) {
            endText.setText("");
        }

        analyzeParams = params;

        // The analyzing icon and label are posted rather than set here, so they appear on the
        // handler's next loop turn.
        handler.post(new ShowAnalyzingRunnable(this));

        analyzer = new ImageAnalyzer(activity, params, this);
        analyzer.startAnalyze();
    }

    public final void setPhase(RecordPhase phase, CaptureMode mode) {
        this.mode = mode;
        recordProgressView.setState(phase, mode);
    }

    /**
     * Elapsed time is updated first, so it records the moment of the reset. In Video mode the
     * end-time label keeps its text.
     */
    public final void resetView() {
        updateElapsedTime();

        recordProgressView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        recordProgressView.setZOrderOnTop(true);
        recordProgressView.setProgress(0);
        recordProgressView.setMaxProgress(1000);

        recordProgressView.setVisibility(View.INVISIBLE);
        stateText.setText("");

        progressView.hide();
        analyzeIcon.setVisibility(View.INVISIBLE);
        recordingImage.setVisibility(View.INVISIBLE);

        if (timeText != null) {
            timeText.setText("");
        }

        if (endText != null && CaptureMode.Video != mode) {
            endText.setText("");
        }
    }

    public final void setRecordVisibility(int visibility) {
        recordProgressView.setVisibility(visibility);
    }

    @Override
    public final void onStart(int[] pixels, int width, int height) {
        // Keeps the screen on for the rest of the run; the window flag is set on the handler
        // thread, not here.
        handler.post(new KeepScreenOnRunnable(this));

        if (progressView != null) {
            progressView.setup(pixels, width, height);
        }
    }

    @Override
    public final void onProgress(String path, int value, boolean isKeyFrame) {
        // Only key frames that come with a file path are drawn into the progress view; every
        // callback still moves the bar.
        if (isKeyFrame && path != null) {
            progressView.drawFrame(path);
        }

        recordProgressView.setProgress(value);
    }

    @Override
    public final void onProgressBitmap(Bitmap bitmap, int value, boolean isKeyFrame) {
        if (isKeyFrame && bitmap != null && !bitmap.isRecycled()) {
            // Each key frame gets its own thread, which converts the pixels into the progress
            // view's buffer and renders them.
            new Thread(new ExtractPixelsRunnable(progressView, bitmap)).start();
        }

        recordProgressView.setProgress(value);
    }

    @Override
    public final void onEnd(SClipResult result) {
        // Fills the bar, then waits 400 ms before AnalyzeEndRunnable hides the icon and delivers
        // the result.
        recordProgressView.setProgress(1000);

        handler.postDelayed(new AnalyzeEndRunnable(this, result), 400);
    }

    @Override
    public final void onCancel() {
        // Unlike cancelAnalyze, this has no null check, so it needs startAnalyze to have set the
        // analyzer. The callback's onReset follows 400 ms later.
        analyzer.cancelAnalyze();

        handler.postDelayed(new CancelRunnable(this), 400);
    }

    /**
     * The caller's timestamp becomes the zero point for updateProgress and updateElapsedTime.
     */
    public final void startRecording(long startTime) {
        this.startTime = startTime;

        recordProgressView.setProgress(0);
        recordProgressView.setVisibility(View.VISIBLE);

        // Camera mode shows the recording label. Video and TennisVideo show the importing label.
        if (mode == CaptureMode.Camera)
            stateText.setText(R.string.record_recording);
        else
            stateText.setText(R.string.video_importing);

        recordingImage.setVisibility(View.VISIBLE);
    }

    public final void showBackDialog() {
        // Camera mode uses one back message, and both video modes use the sports message.
        int messageId = CaptureMode.Camera == mode ? R.string.record_analyzing_back_message : R.string.record_analyzing_back_message_sports;

        if (activity != null && !activity.isFinishing()) {
            // OK cancels the analyzer, and Cancel does nothing. The dialog is kept in backDialog
            // so finishAnalyze can dismiss it.
            backDialog = new FullscreenAlertBuilder(activity).setTitle(activity.getResources().getText(R.string.record_analyzing_back_title))
                    .setMessage(activity.getResources().getText(messageId)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(activity.getResources().getText(R.string.ok), new CancelAnalyzeClickListener(this))
                    .setNegativeButton(activity.getResources().getText(R.string.cancel), new CancelDialogClickListener(this)).show();
        }
    }

    public final void setElapsedTime(long time) {
        elapsedTime = time;
    }

    public final void cancelAnalyze() {
        if (analyzer != null) {
            analyzer.cancelAnalyze();
        }
    }

    /**
     * Order: dismiss any open back dialog, cancel the analyzer, free the progress view's buffers
     * and the icon frames, then ask the VM to collect.
     */
    public final void finishAnalyze() {
        if (backDialog != null && backDialog.isShowing()) {
            backDialog.dismiss();
        }

        cancelAnalyze();

        if (progressView != null) {
            progressView.release();
        }

        if (analyzeIcon != null) {
            analyzeIcon.clearFrames();
        }

        System.gc();
    }

    /**
     * Only when EditActivity.hasActiveActivity() is false: releases and clears the shared clip
     * result held by ClipResultHolder, then starts cache cleaning.
     */
    public final void releaseResources() {
        if (!EditActivity.hasActiveActivity()) {
            if (ClipResultHolder.getInstance().getClipResult() != null) {
                ClipResultHolder.getInstance().getClipResult().release();
                ClipResultHolder.getInstance().setClipResult(null);
            }

            cacheCleaner = new CacheCleaner();
            cacheCleaner.startCleaning(activity);
        }
    }

    public final long getElapsedTime() {
        return elapsedTime;
    }

    public final AnalyzeParams getAnalyzeParams() {
        return analyzeParams;
    }
}
