/*
 * Hosts the clip editing screen. initViews reads the shared clip result and the launch intent
 * extras to build the first ClipEffect, then wires the time range fader, vertical faders, draw
 * view and effect buttons to their listener classes. Screen changes go through setScreen, which
 * posts a ScreenUpdateRunnable that calls one of the show methods. Effect changes go through
 * changeFadeMode and updateDrawer into DrawView. currentParams, durationMs and fadeMode are
 * static, so every instance shares them. Subclasses fill the hooks applyEffect, needsProcessing,
 * createParams, createSaveListener and onBack.
 */
package com.draratro.motionshot.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.record.CaptureMode;
import com.draratro.motionshot.video.PixelFormat;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Point2;
import com.draratro.motionshot.Util.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base editing screen for MotionShot.
 */

public class BaseEditActivity extends Activity 
{
	
	// Currently shown screen
	protected EditMode currentScreen = EditMode.MAIN;

	// Number of live editor activities
	protected static int activeCount = 0;

	// Target destination and file name from the launch intent
	protected String targetFileName;
	protected String targetDir;
	protected CaptureMode captureSource = CaptureMode.Camera;

    // Layout for editor
	protected int layoutId = R.layout.activity_edit;	
	protected TimeRangeFaderView timeRangeView;
	protected VerticalFaderLayout	faderLayout;
	protected DrawView drawView;
	protected Handler handler;
	protected RelativeLayout headerLayout, effectLayout, progressLayout;
	protected TextView startTimeView, endTimeView;
	protected CharSequence startTimeText, endTimeText;

	protected ImageButton saveButton;
	
	/**
	 * Effect type that initViews puts into each new ClipEffect.
	 */
	protected static EffectType fadeMode = EffectType.NORMAL;
		
	/**
	 * Set only when the intent carries "imageFormat". Because the field is static, a launch
	 * without that extra keeps the format of the previous launch.
	 */
	private static PixelFormat imageFormat = PixelFormat.YUV_420;
	protected static boolean isAbgr(PixelFormat format) {
		return format == PixelFormat.ABGR_8888;
	}

    // Effect selection buttons
	protected ImageView normalView,
        fadeInView, fadeOutView,
        gridView,
        stripeVerticalView, stripeHorizontalView,
        animationView, loopAnimView, fadeAnimView,
        disappearView;

    // Effect drawer
	protected ImageButton		effectOpenButton;
	protected ImageButton		effectCloseButton;

	/**
	 * Impact time in ms from the intent, clamped to 100 ms inside either end of the clip.
	 */
	private int impactTime;

	// Currently applied effect parameters
	protected static ClipEffect currentParams = null;
	
	/**
	 * activeCount goes up in onCreate and down in onDestroy, so this is true while any editor
	 * instance exists.
	 */
	public static final boolean hasActiveActivity()
	{
		return activeCount > 0;
	}
	
	// Current list of cached effects
	protected ArrayList effectParams = new ArrayList();

	/**
	 * Cancel an animation if running based on its internal view.
	 * 
	 * @param view
	 *            the animated view
	 */
	protected static void cancelAnimation(View view)
    {
		// After cancelling, an alpha animation's view has its visibility flipped: VISIBLE becomes
		// INVISIBLE and INVISIBLE becomes VISIBLE. A GONE view is left as it is.
		Animation animation = view.getAnimation();
		if ((animation != null) && (!animation.hasEnded()))
        {
			animation.cancel();
			if ((animation instanceof AlphaAnimation))
            {
				if (view.getVisibility() == View.VISIBLE)
                {
					view.setVisibility(View.INVISIBLE);
				} else if (view.getVisibility() == View.INVISIBLE)
                {
					view.setVisibility(View.VISIBLE);
				}
			}
			view.clearAnimation();
		}
	}

	/**
	 * Requesting the screen already shown does nothing. Otherwise the change is posted, so
	 * currentScreen still holds the old value until the runnable runs.
	 */
	protected final void setScreen(EditMode screen)
	{
		if (screen != this.currentScreen)
			this.handler.post(new ScreenUpdateRunnable(this, screen));
	}

	/**
	 * Returns to the main screen, sliding the effect list out if it was open.
	 */
	protected void showMainScreen()
	{
		// Coming from the effect screen, the list is hidden and slid right by the margin, and
		// MarginAnimationListener handles its end. From any other screen, the margin is set
		// directly and the list fades in.
		if (currentScreen == EditMode.EFFECT)
        {
            int margin = AppUtils.getDimensionPixels(this, R.dimen.edit_effect_list_margin_left);
            this.effectLayout.setVisibility(View.INVISIBLE);
            TranslateAnimation slide = new TranslateAnimation(0.0F, margin, 0.0F, 0.0F);
            slide.setDuration(200L);
            slide.setFillAfter(false);
            slide.setFillBefore(true);
            slide.setAnimationListener(new MarginAnimationListener(this, this.effectLayout, margin));
            this.effectLayout.startAnimation(slide);
        } else
        {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.effectLayout.getLayoutParams();
			layoutParams.setMargins(AppUtils.getDimensionPixels(this, R.dimen.edit_effect_list_margin_left), 0, 0, 0);
			this.effectOpenButton.setVisibility(View.VISIBLE);
			this.effectCloseButton.setVisibility(View.GONE);
			this.effectLayout.setLayoutParams(layoutParams);
			fadeIn(this.effectLayout);
		}
		fadeIn(this.headerLayout);
        // currentParams must already be set by initViews. The faders and time range come back only
        // for effects that need no processing and are not DISAPPEAR.
        if (!needsProcessing(currentParams) && currentParams.type != EffectType.DISAPPEAR)
        {
            fadeIn(this.faderLayout);
            this.timeRangeView.setEnabled(true);
            // From TIME the time view switches mode at once. From other screens it fades there
            // over 100.
            if (currentScreen == EditMode.TIME)
                this.timeRangeView.switchMode(ModeConstants.firstMode);
            else
                this.timeRangeView.startFadeThread(100, ModeConstants.firstMode);
            // The labels are cleared here and filled again by showTimePanel from the cached text.
            this.startTimeView.setText("");
            this.endTimeView.setText("");
        }
	}

    /**
     * Slides the effect list in and hides the header and faders.
     */
    protected final void showEffectPanel()
    {
        // The margin is zeroed first so the layout already sits at its final place. The slide then
        // starts offset pixels to the right and moves to 0.
        float offset = AppUtils.getDimensionPixels(this, R.dimen.edit_effect_list_margin_left);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.effectLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        this.effectLayout.setLayoutParams(layoutParams);
        TranslateAnimation slide = new TranslateAnimation(offset, 0.0F, 0.0F, 0.0F);
        slide.setDuration(200L);
        slide.setFillAfter(false);
        slide.setFillBefore(true);
        slide.setAnimationListener(new VisibilityAnimationListener(this, this.effectLayout));
        this.effectLayout.startAnimation(slide);
        this.effectOpenButton.setVisibility(View.GONE);
        this.effectCloseButton.setVisibility(View.VISIBLE);
        fadeOut(this.headerLayout);
        fadeOut(this.faderLayout);
        // The time range fades to the second mode over 200 and stops taking input while the list
        // is open.
        this.timeRangeView.startFadeThread(200, ModeConstants.secondMode);
        this.timeRangeView.setEnabled(false);
    }

    protected void onPrepare()
    {
    }

    /**
     * The base version throws, yet onResume and changeFadeMode call it, so every subclass that
     * runs must override it.
     */
    protected void applyEffect(ClipEffect params)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Skipped when the view is already INVISIBLE. A GONE view is still animated.
     */
    private void fadeOut(View view)
    {
        if (view.getVisibility() != View.INVISIBLE)
        {
            AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
            anim.setDuration(200L);
            anim.setAnimationListener(new HideAfterAnimationListener(this, view));
            view.startAnimation(anim);
        }
    }

    /**
     * Skipped when the view is already VISIBLE. Fading in takes 100 ms, half the fade-out time.
     */
    private void fadeIn(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
            anim.setDuration(100L);
            anim.setAnimationListener(new ShowAnimationListener(this, view));
            view.startAnimation(anim);
        }
    }

	/**
	 * TimeRangeListener calls this when a drag ends and when a release is not drawn.
	 */
	public final void restartDelayed()
	{
		this.handler.postDelayed(new AutoHideRunnable(this), 300L);
	}
	
	protected void onResumeReady()
	{
	}

	protected void onBack()
	{
	}

	/**
	 * Base resume implementation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Nothing happens while no clip result is held. If the storage directory is gone, the
		// editor finishes.
		if (ClipResultHolder.getInstance().getClipResult() != null) {
			File dir = StorageDirs.getCurrentDir(this);
			if (dir != null && dir.exists()) {
				onResumeReady();
				applyEffect(null);

				// The fader refresh is not scheduled while the dialog is showing.
				if (dialog == null || !dialog.isShowing()) {
					scheduleResume();
				}
			} else {
				finish();
			}
		}
	}

    /**
     * Posts the refresh only while not yet initialized and a start is pending.
     */
    protected final void scheduleResume()
    {
        if ((!this.initialized) && (this.pendingStart))
            this.handler.postDelayed(new FaderRefreshRunnable(this), 100L);
    }

    protected final void initViews() {
		int startFrame = 0;
		// The handler is created before the clip check so FinishRunnable can be posted. With no
		// clip result, no layout is set and the activity finishes after one second.
		this.handler = new Handler();
		this.clipResult = ClipResultHolder.getInstance().getClipResult();
		if (this.clipResult == null) {
			this.handler.postDelayed(new FinishRunnable(this), 1000L);
			return;
		}
		this.currentScreen = EditMode.MAIN;
		setContentView(this.layoutId);
		
		frameProcessor = new FrameCompositor();

		timeRangeView = ((TimeRangeFaderView) findViewById(R.id.surfaceViewTimeAdjust));
		timeRangeView.applyVideoTypeBitmaps(captureSource, this);
		timeRangeView.setOnValueChangeListener(new TimeRangeListener(this));
        faderLayout = ((VerticalFaderLayout) findViewById(R.id.verticalFaderLayout));
        faderLayout.initViews();
		faderLayout.setPreviewSource(this.captureSource);
		faderLayout.setFadeModel(new SliderStepListener(this));
		faderLayout.setSpeedModel(new VolumeSliderListener(this));
		this.drawView = ((DrawView) findViewById(R.id.drawView1));
		ViewGroup.LayoutParams layoutParams = this.drawView.getLayoutParams();
		// The returned point's y becomes the view width and its x the height.
		Point2 size = DrawView.computeScaledSize(AppUtils.getScreenSize(this).x, this.clipResult.width, this.clipResult.height);
		layoutParams.width = size.y;
		layoutParams.height = size.x;
		this.drawView.setLayoutParams(layoutParams);
		this.drawView.setOnClickListener(new PlayClickListener(this));
		this.drawView.setListener(new EditStateListener(this));
		View settingView;
		DrawView.logFrameInfo();
		settingView = findViewById(R.id.imageViewEditSetting);
		if (settingView != null) {
			settingView.setOnClickListener(new SettingClickListener(this));
		}
		findViewById(R.id.imageButtonEditRetake).setOnClickListener(new ClearClickListener(this));
		this.saveButton = ((ImageButton) findViewById(R.id.imageButtonEditSave));
		this.saveButton.setOnClickListener(createSaveListener());
		this.headerLayout = ((RelativeLayout) findViewById(R.id.relativeLayoutEditHeader));
		ClipEffect params = new ClipEffect();
		Intent intent = getIntent();
		// durationMs is static and only replaced when the extra is present.
		if (intent.hasExtra("duration")) {
			durationMs = intent.getLongExtra("duration", 8000L);
		}
		if (intent.hasExtra("imageFormat")) {
			imageFormat = PixelFormat.fromCode(intent.getIntExtra("imageFormat", PixelFormat.toCode(PixelFormat.YUV_420)));
		}
		if (intent.hasExtra("targetDestination")) {
			this.targetDir = intent.getStringExtra("targetDestination");
		}
		if (intent.hasExtra("targetFileName")) {
			this.targetFileName = intent.getStringExtra("targetFileName");
		}
		params.showFailedFrame = intent.hasExtra("isShowFailedFrame") ? intent.getBooleanExtra("isShowFailedFrame", false) : false;
		params.imageFormat = imageFormat;
		// ABGR captures allow 4000 ms, others 8000 ms. The end-time labels pass this limit to
		// formatTenths.
		if (isAbgr(imageFormat)) {
			this.maxDuration = 4000;
		} else {
			this.maxDuration = 8000;
		}
		// inputFrameCount and type must be set before getFrameCount is called, because it reads
		// both to choose the frame count.
		params.inputFrameCount = clipResult.frameNum;
		params.type = fadeMode;
		params.endFrame = (getFrameCount(params) - 1);
		params.startFrame = 0;
		params.frameStep = 3;
		params.gridIndex = 4;
        params.stripeIndex = 1;
		params.durationMs = durationMs;
		params.width = AppUtils.clampAnimationWidth(this, this.clipResult.width);
		params.framerate = (FrameCompositor.getFrameNum() / ((durationMs + 1L) / 1000.0F));
		// Frames plus two, divided by seconds, capped at 15 fps, with 15 for a non-positive
		// duration. For example, 60 frames over 8000 ms gives 62 / 8 = 7.75 fps, while 200 frames
		// gives 25.25, capped to 15.
		if (durationMs <= 0L) {
			params.framerate = 15.0F;
		} else {
			params.framerate = (2 + FrameCompositor.getFrameNum()) / (durationMs / 1000.0F);
		}
		if (15.0F < params.framerate) {
			params.framerate = 15.0F;
		}
		if (intent.hasExtra("impactTime")) {
			// Centre the selected range on the impact time, clamped to the clip
			this.impactTime = intent.getIntExtra("impactTime", 8000);
			// For example, with durationMs 8000, an impact of 7950 becomes 7900 and an impact of
			// 20 becomes 100.
			if (this.impactTime > durationMs - 100L)
				this.impactTime = ((int) (durationMs - 100L));
			else if (this.impactTime < 100)
				this.impactTime = 100;
			int msAfterImpact = (int) (durationMs - this.impactTime);
			// Within one second of either end, the window is made symmetric about the impact out
			// to the nearer end. For example, with 80 frames, d = 8000 and i = 7500: start = 80 ×
			// (15000 − 8000) / 8000 = 70, and the end stays at 79. Otherwise the window is ±1000
			// ms: i = 4000 gives frames 30 to 50.
			if ((this.impactTime < 1000) || (msAfterImpact < 1000)) {
				if (this.impactTime > msAfterImpact)
					params.startFrame = ((int) (getFrameCount(params) * ((this.impactTime << 1) - durationMs) / durationMs));
				else {
					params.endFrame = ((int) (getFrameCount(params) * (this.impactTime << 1) / durationMs));
				}
			} else {
				params.startFrame = ((int) (getFrameCount(params) * (this.impactTime - 1000) / durationMs));
				params.endFrame = ((int) (getFrameCount(params) * (this.impactTime + 1000) / durationMs));
			}
			// A negative or zero start is left at 0.
			if (params.startFrame > 0) startFrame = params.startFrame;
			params.startFrame = startFrame;
			// An end at or past the frame count is pulled back to the last frame index.
			int endFrame = params.endFrame;
			int frameCount = getFrameCount(params);
			int clampedEnd = 0;
			if (endFrame < frameCount) clampedEnd = params.endFrame;
			else clampedEnd = -1 + getFrameCount(params);
			params.endFrame = clampedEnd;
		}
		
		// Stored only after the range is computed. Being static, it replaces whatever an earlier
		// editor left.
		currentParams = params;
		
		// Each effect button is optional, and a layout without its id just skips it. The open and
		// close buttons, effect layout and progress view are used without a null check.
		this.normalView = ((ImageView) findViewById(R.id.imageViewNormal));
		if (this.normalView != null) {
			this.normalView.setOnClickListener(new NormalModeClickListener(this));
		}
		this.fadeInView = ((ImageView) findViewById(R.id.imageViewFadeIn));
		if (this.fadeInView != null) {
			this.fadeInView.setOnClickListener(new FadeInClickListener(this));
		}
		this.fadeOutView = ((ImageView) findViewById(R.id.imageViewFadeOut));
		if (this.fadeOutView != null) {
			this.fadeOutView.setOnClickListener(new FadeOutClickListener(this));
		}
		this.gridView = ((ImageView) findViewById(R.id.imageViewGrid));
		if (this.gridView != null) {
			this.gridView.setOnClickListener(new GridModeClickListener(this));
		}
		this.stripeVerticalView = ((ImageView) findViewById(R.id.imageViewStripeV));
		if (this.stripeVerticalView != null) {
			this.stripeVerticalView.setOnClickListener(new StripeVerticalClickListener(this));
		}
		this.stripeHorizontalView = ((ImageView) findViewById(R.id.imageViewStripeH));
		if (this.stripeHorizontalView != null) {
			this.stripeHorizontalView.setOnClickListener(new StripeHorizontalClickListener(this));
		}
		this.animationView = ((ImageView) findViewById(R.id.imageViewAnimation));
		if (this.animationView != null) {
			this.animationView.setOnClickListener(new AnimationModeClickListener(this));
		}
		this.loopAnimView = ((ImageView) findViewById(R.id.imageViewLoopanim));
		if (this.loopAnimView != null) {
			this.loopAnimView.setOnClickListener(new LoopAnimClickListener(this));
		}
		this.fadeAnimView = ((ImageView) findViewById(R.id.imageViewFadeanim));
		if (this.fadeAnimView != null) {
			this.fadeAnimView.setOnClickListener(new FadeAnimClickListener(this));
		}
		this.disappearView = ((ImageView) findViewById(R.id.imageViewDisappear));
		if (this.disappearView != null) {
			this.disappearView.setOnClickListener(new DisappearClickListener(this));
		}
		this.effectOpenButton = ((ImageButton) findViewById(R.id.effectOpenButton));
		this.effectOpenButton.setOnTouchListener(new EffectTouchListener(this));
		this.effectCloseButton = ((ImageButton) findViewById(R.id.effectCloseButton));
		this.effectCloseButton.setOnTouchListener(new MainTouchListener(this));
		this.effectLayout = ((RelativeLayout) findViewById(R.id.relativeLayoutEffect));
		// Cached label text that showTimePanel puts into the time views.
		this.startTimeText = AppUtils.formatTenths(0L, 0L);
		this.endTimeText = AppUtils.formatTenths(durationMs, this.maxDuration);
		this.startTimeView = ((TextView) findViewById(R.id.textViewStartTime));
		this.endTimeView = ((TextView) findViewById(R.id.textViewEndTime));
		this.progressLayout = ((RelativeLayout) findViewById(R.id.editProgressView));
		this.progressLayout.setVisibility(View.GONE);
		this.progressLayout.setOnTouchListener(new ConsumeTouchListener(this));
		this.endTimeView.setText(AppUtils.formatTenths(durationMs, this.maxDuration));
		this.handler.postDelayed(new PendingCheckRunnable(this), 3000L);
        onViewsReady();
	}

    // Hook for subclasses once the views are set up
    protected void onViewsReady()
	{
	}

	/**
	 * Returns null here, so the save button has no click listener unless a subclass overrides
	 * this.
	 */
	protected View.OnClickListener createSaveListener()
	{
		return null;
	}

	private SClipResult clipResult;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		AppUtils.enableFullscreen(this);
		// The count rises before initViews, so an editor that finishes for lack of a clip is still
		// counted until onDestroy.
		activeCount ++;
        initViews();
    }

    @Override
    public void onDestroy()
    {
		activeCount --;
		// Clears the shared clip result, so hasCache turns false and onResume of another editor
		// does nothing until a result is set again.
		ClipResultHolder.getInstance().setClipResult(null);
    	super.onDestroy();
    	if(engine != null)
    		engine.cancel();
    	// The draw timer is stopped only for animated effect types.
    	if(drawView != null && ClipEffect.isAnimated(currentParams.type) ) 
    		drawView.stopTimer();
    }
    
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean handled = false;
		switch (keyCode)
		{
		// Back is consumed only when the draw view exists. Every other key returns false.
		case KeyEvent.KEYCODE_BACK:
			if (this.drawView != null)
			{
				this.drawView.stopTimer();
				onBack();
				handled = true;
			}
			break;
		}
		return handled;
	}

	@Override
    protected void onPause()
    {
        super.onPause();
    	if(drawView != null && ClipEffect.isAnimated(currentParams.type) ) 
    		drawView.stopTimer();
    	// The pending hide is dropped. The switch to MAIN is posted and runs after onPause
    	// returns.
    	handler.removeCallbacks(hideRunnable);
    	setScreen(EditMode.MAIN);
    }

    // Subclassed
    protected boolean needsProcessing(ClipEffect params)
    {
        return false;
    }

    // Subclassed
    protected ClipEffect createParams(EffectType type)
    {
        return null;
    }

    protected MediaSaver engine;

	protected FrameCompositor frameProcessor;

	/**
	 * A null argument redraws the current params, and params equal to the current ones are
	 * ignored. While the progress overlay is visible, the request is dropped, not queued. The
	 * overlay appears when there is no cache and no grid preset cells. Effects that need
	 * processing are drawn from createParams, but currentParams still records the requested
	 * params.
	 */
	protected final synchronized void updateDrawer(ClipEffect nextParams)
    {
        if (null == nextParams)
            nextParams = currentParams;
        else if (nextParams.equals(currentParams))
            return;
        boolean processing = this.progressLayout.getVisibility() == View.VISIBLE;
        if (!processing)
        {
            // Only show ticker for non-cached processing.
            if ((!hasCache()) && ((nextParams.gridPreset == null) || (nextParams.gridPreset.cells == null)))
                this.progressLayout.setVisibility(View.VISIBLE);
            // Effects that need processing are drawn from substitute params.
            ClipEffect params = needsProcessing(nextParams) ? createParams(nextParams.type) : nextParams;
            this.drawView.stopTimer();
            this.drawView.startEffect(params);
            currentParams = nextParams;
        }
	}

    // Clip duration in ms from the launch intent
    protected static long durationMs = 8000L;

    /**
     * Number of frames the effect works on.
     *
     * @param param Effect parameters
     * @return the frame count
     */
    protected final int getFrameCount(ClipEffect param)
    {
        // With failed frames shown, stripe or grid effects count all input frames. All other effects
        // count the compositor's frames.
        return (param.showFailedFrame && param.isStripeOrGrid()) ? param.inputFrameCount : FrameCompositor.getFrameNum();
    }

	// Maximum recording duration
	protected int maxDuration;

	/**
	 * Hides the header and effect list, disables the time range, and shows the faders set to the
	 * current params.
	 */
	protected final void showObjectCountPanel() {
		fadeOut(this.headerLayout);
		fadeOut(this.effectLayout);
        this.timeRangeView.startFadeThread(200, ModeConstants.secondMode);
        this.timeRangeView.setEnabled(false);
		fadeIn(this.faderLayout);
		this.faderLayout.onFaderChanged(currentParams);
	}

	/**
	 * Shows the label text cached by TimeRangeListener and lets the time range take input in the
	 * second mode.
	 */
	protected final void showTimePanel() {
		fadeOut(this.headerLayout);
		fadeOut(this.effectLayout);
		fadeOut(this.faderLayout);
		this.timeRangeView.setEnabled(true);
		this.timeRangeView.switchMode(ModeConstants.secondMode);
		this.startTimeView.setText(this.startTimeText);
		this.endTimeView.setText(this.endTimeText);
	}

	/**
	 * Unlike the other panels, the header is left as it is.
	 */
	protected final void showPreviewPanel() {
        fadeOut(this.effectLayout);
		fadeOut(this.faderLayout);
        this.timeRangeView.startFadeThread(200, ModeConstants.secondMode);
        this.timeRangeView.setEnabled(false);
	}

    // Dialog
    protected AlertDialog dialog;
    
	protected Runnable hideRunnable;
	/**
	 * scheduleResume reads both flags and posts only while initialized is false and pendingStart
	 * is true.
	 */
	protected boolean initialized = false;
	protected boolean pendingStart = false;

	/**
	 * MAIN and PREVIEW swap with each other. Each of the other listed screens returns to MAIN.
	 */
	protected final void toggleScreen() {
        EditMode screen = null;
		switch (this.currentScreen) {
		case MAIN:
            screen = EditMode.PREVIEW;
            break;
		case PREVIEW:
		case EFFECT:
		case OBJECT_COUNT:
		case TIME:
			screen = EditMode.MAIN;
            break;
		default:
            break;
		}
		    setScreen(screen);
	}
	
	/**
	 * Works on a copy with the new type and dragging cleared. applyEffect runs before the drawer
	 * and the faders are updated. Choosing the current type does nothing.
	 */
	protected final void changeFadeMode(EffectType mode) {
        if (currentParams.type != mode)
        {
            ClipEffect param = new ClipEffect(currentParams);
            param.type = mode;
            param.isFaderDragging = false;
            applyEffect(param);
            updateDrawer(param);
            faderLayout.onFaderChanged(param);
        }
	}
	 
	protected boolean tracking = false;
	protected boolean animating = false;
	/**
	 * TimeRangeListener sets this to true while a drag reports values that are not fixed.
	 */
	protected boolean scrubbing = false; 
	 
	/**
	 * True only when the holder has a clip result whose hasCacheMemory is set.
	 */
	protected static boolean hasCache() {
		return (ClipResultHolder.getInstance().getClipResult() != null) && (ClipResultHolder.getInstance().getClipResult().hasCacheMemory);
	}

	/**
	 * Linear search for the first cached entry equal to param that has a contentUri. For ANIMATION
	 * the width must also match. An equal entry without a usable uri is passed over, and null is
	 * returned when none fits.
	 */
	protected final ClipEffect findMatchingEffect(ClipEffect param) {
        Iterator iterator = this.effectParams.iterator();
        ClipEffect effect;
        do
        {
            if (!iterator.hasNext())
                break;
            effect = (ClipEffect)iterator.next();
            if(!param.equals(effect))
                continue;
            boolean flag;
            if (effect.type != EffectType.ANIMATION)
                flag = effect.contentUri != null;
            else
            if (effect.contentUri != null && effect.width == param.width)
                flag = true;
            else
                flag = false;
            if (flag)
                return effect;
        } while (true);
        return null;
	}
}
