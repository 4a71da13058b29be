/*
 * Imports a span of a video for tennis analysis. handleIntent reads the video and its timing,
 * onResume posts the load when the decoder is not ready and no terms dialog is showing, and
 * setState moves the flow through ImportState. Entering Recording seeks DecoderView to the start
 * time and pumps frames. startAnalysis later frees the decoder, waits until frameWriter has
 * finished and starts AnalyzeController with frameCount frames, and openEditActivity passes the
 * result on to SportsEditActivity.
 */
package com.draratro.motionshot.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.CountryCodes;
import com.draratro.motionshot.Util.ImageSaver;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.edit.SportsEditActivity;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.record.AnalyzeController;
import com.draratro.motionshot.record.CaptureMode;
import com.draratro.motionshot.record.RecordPhase;

import java.io.File;

public class SportsImportActivity extends Activity {

    Uri videoUri;
    protected long startTimeMillis;
    String targetDestination;
    String targetFileName;
    
    protected long duration;
    
    private Handler handler;
    private AlertDialog alertDialog;
    AlertDialog analyzeDialog;

    DecoderView decoderView;
    AnalyzeController engine;
    ImportState state = ImportState.Unknown;
    protected boolean isReady = false;
    
    /** タイムバーの秒数 */
    int importDuration;
    int impactTime;

    ImageSaver frameWriter = new ImageSaver();

    int frameCount = 0;
    long currentTime = 0;
    long endTime;
    int frameWidth;
    int frameHeight;

    FrameCallback listener;
    
    final void scheduleImport(){
        if (videoUri != null) {
            handler.post(new SportsLoadVideoRunnable(this));
        }
    }

    private void setStartTime(long startTime) {
        startTimeMillis = startTime;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) { 
            Bundle parameters = intent.getExtras();

            // The action matches case-insensitively; with any other action, or with no extras, the
            // fields keep their previous values.
            if(intent.getAction().compareToIgnoreCase("com.draratro.motionshot.action.import.TENNIS") == 0
                    && parameters != null) {
                videoUri = Uri.parse(parameters.getString("uri"));
                startTimeMillis = parameters.getInt("startTime");
                impactTime = parameters.getInt("impactTime");
                importDuration = parameters.getInt("importDuration");
                targetDestination = parameters.getString("targetDestination");
                targetFileName = parameters.getString("targetFileName");
                //縦横の最大の幅
                CountryCodes.defaultWidth = parameters.getInt("maxResolutionWidth", 1280);
                //アスペクト比は16:9に固定
                CountryCodes.selectedIndex = (CountryCodes.defaultWidth * 9) / 16;
            }
            
            // Throws when no URI was ever set, for example on a first intent with another action;
            // a later non-matching intent keeps the earlier URI.
            if (videoUri == null){
                throw new IllegalArgumentException("video URI is null. ");
            }
        }
    }

    /**
     * 解析結果を編集画面に渡して起動する
     */
    final void openEditActivity() {
        Intent intent = new Intent(this, SportsEditActivity.class);
        // Forwards the result so that SportsEditActivity answers this activity's caller directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("duration", duration);
        intent.putExtra("impactTime", impactTime);
        intent.putExtra("targetDestination", targetDestination);
        intent.putExtra("targetFileName", targetFileName);
        intent.putExtra("isShowFailedFrame", true);
        PixelFormat colorType = engine.getAnalyzeParams().colorType;
        intent.putExtra("imageFormat", PixelFormat.toCode(colorType));
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
        // Analyzed falls to setState's default branch, which only records the state.
        setState(ImportState.Analyzed);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        engine.finishAnalyze();
    }

    /**
     * デコーダーを解放して解析を開始する
     */
    final void startAnalysis(int width, int height, long videoDuration) {
        try {
            if (decoderView != null) {
                // Frees the decoder before analysis; DecoderView.finalize releases the player and
                // drops its listener.
                decoderView.finalize();
            }
        }
        catch (Throwable e) {
        }
        File cacheDir = StorageDirs.getCurrentDir(this);
        AnalyzeParams params = new AnalyzeParams();
        params.width = width;
        params.height = height;
        params.frameCount = frameCount;
        params.isExposureLocked = true;
        params.cacheDir = cacheDir;
        params.colorType = PixelFormat.ABGR_8888;
        // Analyze only after the background saving thread has finished
        while (frameWriter.isWorking()) {
            // Blocks the calling thread, polling every 100 ms, so analysis starts only after
            // frameWriter reports it has stopped; an interrupt just leads to another poll.
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
        setState(ImportState.Analyzing);
        engine.startAnalyze(params);
    }
    
    final void resetImport() {
        frameCount = 0;
        setState(ImportState.Ready);
    }

    final boolean hasEnoughFrames() {
        // Six or more frames count as enough.
        return frameCount > 5;
    }
    
    protected final void setState(ImportState state) {
        switch (state) {
            case Ready:
                // Ready resets the engine, re-enters setState with Recording and then returns, so
                // the state ends as Recording and never stays Ready.
                engine.releaseResources();
                engine.resetView();
                setStartTime(startTimeMillis);
                this.state = ImportState.Recording;
                setState(this.state);
                return;
            case Recording:
                engine.setPhase(RecordPhase.Recording, CaptureMode.TennisVideo);
                engine.setMaxTime(importDuration);
                
                engine.startRecording(startTimeMillis);

                // An end before 500 ms restarts from 0. Otherwise a window shorter than 1000 ms
                // moves the start back: endTime 3000 with start 2500 starts at 2000, and endTime
                // 800 with start 500 starts at 0.
                if (endTime < 500) {
                    currentTime = 0;
                    decoderView.seekQuick(0);
                }
                else {
                    //解析動画の最終ポイント
                    if ((endTime - startTimeMillis) < 1000) {
                        setStartTime(Math.max(0, endTime - 1000));
                    }
                    //解析動画のスタートポイントを設定
                    decoderView.seekQuick(startTimeMillis);
                }
                decoderView.setSkipBitmap(false);
                decoderView.advanceFrame();
                break;
            case Analyzing:
                engine.updateElapsedTime();
                break;
            default:
        }
        // Recording, Analyzing and the other states reach this line; Ready returned earlier.
        this.state = state;
    }

    @Override
    public void onBackPressed(){
        try {
            // The decoder is released before any branch runs, including Analyzing, where the
            // activity stays open.
            if (decoderView != null && decoderView.isReady()){
                decoderView.finalize();
            }
        }
        catch (Throwable e) {

        }

        switch(state){
        case Recording:
            finish();
            break;      
        case Analyzing:
            // During analysis, back shows the engine's dialog in place of leaving.
            engine.showBackDialog();
            break;
        default: 
            super.onBackPressed();         
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything can call scheduleImport, which posts to it.
        handler = new Handler();
        setContentView(R.layout.activity_sports_import);

        // On first launch the terms dialog must be answered; while it shows, onResume does not
        // start the import and onPause finishes the activity.
        if (AppUtils.isFirstLaunch(this)) {
            AlertDialog.Builder finishAlert = AppUtils.buildTermsDialog(this);
            finishAlert.setPositiveButton(R.string.ok, new RetryOnClickListener(this))
            .setNegativeButton(R.string.cancel, new FinishOnClickListener(this))
            .setCancelable(false);
            
            if (!this.isFinishing()) { 
                alertDialog = finishAlert.show();
            }
        }
        // Looked up before handleIntent, which throws when the intent carries no video URI.
        decoderView = (DecoderView)findViewById(R.id.DecoderView);
               
        handleIntent(getIntent());
        // Created here, after handleIntent, since setState and openEditActivity call into it.
        engine = new AnalyzeController(this, new AnalyzeListener(this), CaptureMode.TennisVideo);
        engine.resetView();
        engine.resetView();

        listener = new SportsFrameCallback(this);
    }
    
    @Override
    public void onDestroy() {
        try {
        	if (decoderView != null && decoderView.isReady()){
                decoderView.finalize();
            }
        } catch(Throwable e){
        }
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Zeroes the start time before parsing, so an intent with another action keeps the
        // previous video but starts at 0.
        setStartTime(0);
        handleIntent(intent);
        engine.resetView();
    }

    @Override
    protected void onPause() {
        // Leaving while the terms dialog shows closes the activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            finish();
        }
        switch (state) {
            case Recording:
                // Leaving during Recording drops the frame count and closes the activity.
                resetImport();
                finish();
                break;
           default:
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        switch (state) {
            case Recording:
                break;
            case Analyzing: 
                break;
            default:
                // Recording and Analyzing never reload; other states reload only when the decoder
                // is not ready and no terms dialog is showing.
                boolean mustLaunchImport =   (decoderView.isReady() == false) 
                && (alertDialog == null || alertDialog.isShowing() == false);
                if (mustLaunchImport)  {
                    scheduleImport();
                }
        } 
    }
 }
