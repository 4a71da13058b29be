/*
 * Screen that lets the user pick a start point in a shared or passed-in video and capture up to
 * four seconds from it as frame files for analysis. Its package-private fields are state shared
 * with the listener, runnable and callback classes of this package, which read and write them
 * directly. setState applies the UI for each phase, DecoderCallback steps the decoder frame by
 * frame, and AnalyzeController runs the analysis. The flow goes from Preview or Pause while
 * choosing, to Recording after Next, to Analyzing, and to Analyzed once the editor opens.
 */
package com.draratro.motionshot.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.CountryCodes;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.ImageSaver;
import com.draratro.motionshot.record.AnalyzeController;
import com.draratro.motionshot.record.CaptureMode;
import com.draratro.motionshot.record.RecordPhase;

public class VideoImportActivity extends Activity {

    DecoderView decoderView;
    /**
     * Seek bar whose progress and maximum are in milliseconds, while its listener reports
     * positions in percent.
     */
    DecodeSeekView seekBar;
    ImageButton captureButton;

    FrameCallback decoderListener;

    TextureView previewTexture;
    /**
     * RGB_565 copy of the frame at the start target, made by DecoderCallback. It is null until
     * captured and is cleared by updateStartTarget.
     */
    Bitmap previewBitmap;

    Uri videoUri;
    /**
     * Video length in ms from the decoder; it is 0 until the first onDecoderReady.
     */
    long videoDuration;

    int frameWidth = 0;
    int frameHeight = 0;
    /**
     * Frames queued for saving in the current recording. Zero means the first frame in the start
     * window is still awaited.
     */
    int frameCount = 0;

    /**
     * Timestamp in ms of the last frame passed to onFrame.
     */
    long currentTime = 0;

    private ImageButton forwardButton;
    private ImageButton rewindButton;
    private ImageButton nextButton;
    private ImageButton backButton;

    AnalyzeController recorder;

    @Override
    public void onBackPressed() {
        try {
            if (decoderView != null && decoderView.isReady()) {
                decoderView.finalize();
            }
        } catch (Throwable e) {
            // do nothing.
        }
        // Back during Recording drops the partial capture and returns to Ready, reopening the
        // released video. During Analyzing the controller shows its own dialog. Only in other
        // states does the activity close.
        switch (state) {
        case Recording:
            resetToReady();
            startDecoding();
            break;
        case Analyzing:
            recorder.showBackDialog();
            break;
        default:
            super.onBackPressed();
            break;
        }
    }

    /**
     * Frame saver shared with DecoderCallback, which queues each recorded frame on it and polls
     * isWorking before analysis.
     */
    ImageSaver frameWriter = new ImageSaver();

    /**
     * Start of the capture window in ms, changed only through updateStartTarget so the label, seek
     * bar and cached frame follow it.
     */
    protected long startTargetMillis;
    /**
     * Captured length in ms, capped at 4000 when onFrame ends the window. EditActivity receives
     * it, scaled down when frames failed.
     */
    protected long recordDuration;
    /**
     * Current phase. It never stays Ready, because setState turns Ready into Preview.
     */
    VideoImportState state = VideoImportState.Unknown;
    private TextView recordTimeText;
    private TextView recordEndText;
    Handler uiHandler;

    /**
     * setProgress takes milliseconds here, matching the maximum set from the duration. Clearing
     * previewBitmap makes onFrame cache the frame at the new start.
     */
    void updateStartTarget(long startMillis) {
        startTargetMillis = startMillis;
        recordTimeText.setText(AppUtils.formatDuration(startTargetMillis,
                videoDuration));
        seekBar.setProgress((int) startTargetMillis);
        seekBar.resetValue();
        previewBitmap = null;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("video/")) {
                    videoUri = (Uri) intent
                            .getParcelableExtra(Intent.EXTRA_STREAM);
                }
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    videoUri = Uri.parse(extras.getString("uri"));
                }
            }

            if (videoUri == null) {
                throw new IllegalArgumentException("video URI is null. ");
            }
            // set default params.
            CountryCodes.defaultWidth = 1280;
            CountryCodes.selectedIndex = 720;
        }
    }

    /**
     * Loading is posted rather than run directly, so it happens after the current callback
     * returns. Without a URI, nothing happens.
     */
    final void startDecoding() {
        if (videoUri != null) {
            uiHandler.post(new LoadVideoRunnable(this));
        }
    }

    /**
     * Clearing frameCount makes a later Recording wait again for a first frame in the start
     * window. setState(Ready) then releases recorder resources and ends in Preview.
     */
    final void resetToReady() {
        frameCount = 0;
        setState(VideoImportState.Ready);
    }

    /**
     * Leaves a failed or declined analysis: frees its result and reopens the video, whose
     * onDecoderReady returns to picking the start.
     */
    final void exitImport() {
        recorder.releaseResources();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startDecoding();
    }

    /** Drops the pending preview resumes and ticks, so the preview loop stops before scrubbing. */
    final void stopPreview() {
        // Passing null removes every pending callback on uiHandler, including a queued
        // LoadVideoRunnable or ResumePreviewRunnable.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by the capture button. DecoderCallback reads it after saving a frame, ends the window
     * early and clears it.
     */
    protected boolean stopRequested = false;

    /**
     * While true, onFrame only advances and pulls the start back to earlier frames;
     * PreviewResumeRunnable clears it.
     */
    protected boolean playbackActive;
    /**
     * Set by SeekBarListener.onSeekTo only around its advance and draw. While it is true, onFrame
     * snaps the start to a frame near it.
     */
    protected boolean seekingToStart;
    boolean resumeAfterSeek;

    /**
     * Responsible for adjusting the preview image to the view size.
     */
    final void drawPreviewFrame() {
        previewTexture.setVisibility(View.VISIBLE);

        // lockCanvas can return null, and in that case nothing is drawn.
        Canvas canvas = previewTexture.lockCanvas();
        if (canvas != null) {
            if (previewBitmap == null) {
                canvas.drawColor(Color.BLACK);
                previewTexture.unlockCanvasAndPost(canvas);
            } else {
                // Scaling happens only when the bitmap is narrower than the canvas: a 640x360
                // bitmap on a 1280x720 canvas gets ratio 2 and fills it. A wider bitmap keeps its
                // size and is centred: 1280x720 on a 1080-wide canvas gives dx 100, so it is drawn
                // from x -100 to 1180.
                float resizeRatio = 1.0f;
                if (previewBitmap.getWidth() < canvas.getWidth()) {
                    // scale to the canvas height
                    resizeRatio = canvas.getHeight()
                            / (float) previewBitmap.getHeight();
                }
                Rect src = new Rect(0, 0, previewBitmap.getWidth(),
                        previewBitmap.getHeight());
                Rect dest = new Rect(0, 0,
                        (int) (previewBitmap.getWidth() * resizeRatio),
                        (int) (previewBitmap.getHeight() * resizeRatio));
                if (canvas.getWidth() != previewBitmap.getWidth()) {
                    // center horizontally
                    int dx = (dest.width() - canvas.getWidth()) / 2;
                    dest.left -= dx;
                    dest.right -= dx;
                }
                canvas.drawBitmap(previewBitmap, src, dest, new Paint());
                previewTexture.unlockCanvasAndPost(canvas);
                previewTexture.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (decoderView != null && decoderView.isReady()) {
                decoderView.finalize();
            }
        } catch (Throwable e) {
            // do nothing.
        }
        super.onDestroy();
    }

    /**
     * The start is reset to 0 before the new URI is read. The platform calls onResume afterwards,
     * which starts decoding if the decoder is not ready.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateStartTarget(0);
        handleIntent(intent);
        recorder.resetView();
    }

    private AlertDialog mWarningDialog;
    AlertDialog analyzeErrorDialog;

    /**
     * Leaving during Recording drops the partial capture through resetToReady; all other states
     * are kept.
     */
    @Override
    protected void onPause() {
        switch (state) {
        case Recording:
            resetToReady();
            break;
        default:
            break;
        }
        super.onPause();
    }

    /**
     * Recording and Analyzing are left as they are. In any other state, a decoder that is not
     * ready gets the video loaded again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switch (state) {
        case Recording:
            break;
        case Analyzing:
            break;
        default:
            if (!decoderView.isReady()) {
                startDecoding();
            }
            break;
        }
    }

    /**
     * Asks whether to edit a partly analyzed clip: OK opens the editor through
     * EditAfterAnalyzeListener, and No goes to ExitOnClickListener. An earlier warning is
     * dismissed first, and nothing is shown while the activity is finishing.
     */
    protected final void showPartialFailureDialog() {

        AppUtils.dismissSafely(mWarningDialog);

        AlertDialog.Builder builder = new FullscreenAlertBuilder(this);
        builder.setTitle(R.string.analyze_warning_title);
        View view = getLayoutInflater().inflate(
                R.layout.analyze_partially_failed_dialog,
                null);
        TextView messageText = (TextView) view
                .findViewById(R.id.textViewDialogMessage2);
        messageText.setText(R.string.analyze_error_message_video);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new EditAfterAnalyzeListener(this));
        builder.setNegativeButton(android.R.string.no,
                new ExitOnClickListener(this));
        builder.setOnCancelListener(new ExitOnCancelListener(this));
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick a button.
        builder.setCancelable(false);

        if (!isFinishing()) {
            mWarningDialog = builder.show();
        }
    }

    /**
     * Applies the UI for the requested phase and stores it in state only at the end. Pause and
     * Preview requests return early during Recording, so seeks and delayed resumes cannot
     * interrupt a capture.
     */
    protected final void setState(VideoImportState videoImportState) {
        switch (videoImportState) {
        case Analyzing:
            captureButton.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            recorder.updateElapsedTime();
            break;
        case Pause:
            if (state == VideoImportState.Recording) {
                return; // ignore the pause event
            }
            seekBar.setVisibility(View.VISIBLE);
            decoderView.setSkipBitmap(true);
            break;
        case Preview:
            if (state == VideoImportState.Recording) {
                return; // ignore the pause event
            }
            seekBar.setVisibility(View.VISIBLE);
            decoderView.setSkipBitmap(true);
            decoderView.advanceFrame();
            break;
        // Ready is a pass-through: state is set to Preview before the recursive call so the
        // Recording guard cannot block it, and the method returns with state left at Preview.
        case Ready:
            findViewById(R.id.linearLayoutActionBarEdit).setVisibility(
                    View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            rewindButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.INVISIBLE);
            recordEndText.setText(AppUtils.formatDuration(videoDuration,
                    videoDuration));
            state = VideoImportState.Preview;
            setState(state);
            recorder.releaseResources();
            recorder.resetView();
            updateStartTarget(startTargetMillis);
            return;
        case Recording:
            if (previewTexture.getVisibility() != View.VISIBLE) {
                drawPreviewFrame();
            }

            // The capture button is shown disabled; DecoderCallback enables it after 500 ms of
            // recording.
            recorder.setPhase(RecordPhase.Recording, CaptureMode.Video);
            recorder.startRecording(startTargetMillis);
            forwardButton.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            recordEndText.setText(AppUtils.formatTenths(4000L, 4000L));
            captureButton.setEnabled(false);
            // Videos under 500 ms are captured from 0. Otherwise the start is pulled back so at
            // least 1000 ms remain, but not before 0: a 10000 ms video with start 9500 moves to
            // 9000, an 800 ms video starts at 0.
            if (videoDuration < 500L) {
                currentTime = 0;
                decoderView.seekQuick(currentTime);
            } else {
                if (videoDuration - startTargetMillis < 1000L) {
                    updateStartTarget(Math.max(0, videoDuration - 1000L));
                }
                decoderView.seekQuick(startTargetMillis);
            }
            decoderView.setSkipBitmap(false);
            decoderView.advanceFrame();
            break;

        default:
            // intentionally left blank.
            break;
        }
        state = videoImportState;
    }

    /**
     * recordTimeText and seekBar are looked up before the first updateStartTarget(0), which writes
     * to both. handleIntent runs before the AnalyzeController is built, so a missing URI fails
     * before any recorder exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();
        setContentView(R.layout.activity_video_import);
        forwardButton = (ImageButton) findViewById(R.id.imageButtonForward);
        forwardButton.setOnTouchListener(new ForwardTouchListener(this));
        rewindButton = (ImageButton) findViewById(R.id.imageButtonRewind);
        rewindButton.setOnTouchListener(new SeekTouchListener(this));
        decoderView = (DecoderView) findViewById(R.id.DecoderView);

        seekBar = (DecodeSeekView) findViewById(R.id.seekBarVideoTime);
        seekBar.setZOrderOnTop(true);
        nextButton = (ImageButton) findViewById(R.id.imageButtonVideoNext);
        nextButton.setOnClickListener(new NextClickListener(this));
        backButton = (ImageButton) findViewById(R.id.imageButtonVideoBack);
        backButton.setOnClickListener(new BackClickListener(this));
        captureButton = (ImageButton) findViewById(R.id.buttonCaptureVideo);
        captureButton.setVisibility(View.INVISIBLE);
        captureButton.setOnClickListener(new CaptureClickListener(this));
        handleIntent(getIntent());
        recorder = new AnalyzeController(this, new VideoAnalyzeCallback(this),
                CaptureMode.Video);
        recorder.resetView();
        recordTimeText = (TextView) findViewById(R.id.textViewRecordTime);
        recordEndText = (TextView) findViewById(R.id.textViewRecordEnd);
        updateStartTarget(0);
        seekBar.seekListener = new SeekBarListener(this);
        recorder.resetView();

        decoderListener = new DecoderCallback(this);
        previewTexture = (TextureView) findViewById(R.id.textureViewPreviewCache);
        previewTexture.setVisibility(View.VISIBLE);
    }
}
