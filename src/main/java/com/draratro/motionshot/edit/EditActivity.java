/*
 * Edit screen that sets up the chosen clip effect and gates the animated effect types behind an
 * in-app unlock. applyEffect is the central step: it picks the effect (falling back from
 * currentParams when none is given), highlights that effect's button, sets the time-range bar from
 * the frame range, and enables saving or shows the unlock panel. The unlock flag is loaded from
 * billing preferences in onViewsReady, can be overridden by the debug_billing_state setting, and
 * is written back by saveEffectAnimationUnlocked. Dialogs, saving and billing callbacks go through
 * small listener classes that reach back into this activity through the static helpers.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.record.CaptureMode;
import com.draratro.motionshot.record.RecordActivity;
import com.draratro.motionshot.share.ShareManager;
import com.draratro.motionshot.unlock.AnimationUnlockBinder;

public class EditActivity
		extends
			BaseEditActivity
{

	private RelativeLayout billingLayout;
	private Button billingButton;
	AnimationUnlockBinder billingManager;
	/**
	 * True once the animation effects are unlocked. needsProcessing reads it to decide whether an
	 * animated effect can be saved.
	 */
	boolean isEffectAnimationUnlocked = false;

	/**
	 * Drops the activity's billing binder and always returns null.
	 */
	static AnimationUnlockBinder clearBillingManager(EditActivity activity, AnimationUnlockBinder binder) {
		activity.billingManager = null;
		return null;
	}

	static void startEffectSaver(EditActivity activity, SaveResultListener listener) {
		// The engine field doubles as a guard: saving starts only when no MediaSaver has been
		// created yet.
		if (activity.engine == null) {
			activity.engine = new MediaSaver();
			activity.engine.saveEffect(activity.currentParams, activity, activity.frameProcessor, listener, null, null);
		}
	}

	static void saveEffectAnimationUnlocked(EditActivity activity, boolean unlocked) {
		SharedPreferences.Editor editor = AppUtils.getBillingPrefs(activity).edit();
		editor.putBoolean("sku_effect_animation", unlocked);
		// commit writes the unlock flag synchronously before returning.
		editor.commit();
	}

	/**
	 * Shows or hides the three animated-effect buttons together.
	 */
	protected final void setEffectButtonsVisibility(int visibility) {
		this.animationView.setVisibility(visibility);
		this.loopAnimView.setVisibility(visibility);
		this.fadeAnimView.setVisibility(visibility);
	}

	@Override
	protected final boolean needsProcessing(ClipEffect p) {
		// True means the effect is blocked: an animated type while the unlock is absent.
		return (ClipEffect.isAnimated(p.type) && !this.isEffectAnimationUnlocked);
	}

	@Override
	protected final ClipEffect createParams(EffectType type) {
		// Builds default params covering the whole clip, first to last frame, with a frame step of
		// 4. Timing and input count are copied from the current params so the preview keeps the
		// clip's speed.
		ClipEffect p = new ClipEffect();
		p.startFrame = 0;
		p.endFrame = FrameCompositor
				.getFrameNum() - 1;
		p.type = type;
		p.frameStep = 4;
		p.durationMs = currentParams.durationMs;
		p.inputFrameCount = currentParams.inputFrameCount;
		p.framerate = currentParams.framerate;
		return p;
	}

	@Override
	protected final void onPrepare() {
		this.timeRangeView.clearAnimation();
		this.cancelAnimation(this.faderLayout);
		this.cancelAnimation(this.headerLayout);
		this.cancelAnimation(this.effectLayout);
		this.cancelAnimation(this.endTimeView);
		this.cancelAnimation(this.startTimeView);
	}

	@Override
	protected final void applyEffect(ClipEffect p) {
		// With no effect given, the current one is reused unless it is locked. In that case fresh
		// default params of the same type are built instead. An effect equal to the current one
		// changes nothing.
		if (p == null) {
			if (this.needsProcessing(currentParams)) {
				p = createParams(currentParams.type);
			} else {
				p = currentParams;
			}
		} else {
			if (p.equals(currentParams)) {
				return;
			}
		}

		// Each case shows exactly one option button as selected and the rest as normal, and puts
		// the matching closed-state image on the open button. An unlisted type leaves all images
		// unchanged.
		switch (p.type) {
			case NORMAL :
				this.normalView.setImageResource(R.drawable.effect_open_standard_sl);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_standard);
				break;

			case FADEIN :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_sl);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_fadein);
				break;

			case FADEOUT :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_sl);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_fadeout);
				break;

			case STRIPE_H : {
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_pr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_stripe_h);
				break;
			}

			case STRIPE_V : {
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_pr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_stripe_v);
				break;
			}
			case GRID :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_pr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_grid);
				break;

			case ANIMATION :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_pr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_animation);
				break;

			case LOOPANIM :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_pr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_animation_2);
				break;

			case FADEANIM :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_pr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_nr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_animation_3);
				break;

			case DISAPPEAR :
				this.normalView.setImageResource(R.drawable.effect_open_standard_nr);
				this.fadeInView.setImageResource(R.drawable.effect_open_fadein_nr);
				this.fadeOutView.setImageResource(R.drawable.effect_open_fadeout_nr);
				this.animationView.setImageResource(R.drawable.effect_open_animation1_nr);
				this.loopAnimView.setImageResource(R.drawable.effect_open_animation2_nr);
				this.fadeAnimView.setImageResource(R.drawable.effect_open_animation3_nr);
				this.disappearView.setImageResource(R.drawable.effect_open_remove_pr);
				this.gridView.setImageResource(R.drawable.effect_grid_nr);
				this.stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr);
				this.stripeHorizontalView.setImageResource(R.drawable.effect_stripe_h_nr);

				this.effectOpenButton.setImageResource(R.drawable.effect_close_remove);
				break;
			default :
				break;
		}

		double startPos;
		double endPos;
		// Positions are fractions of the last frame index. A one-frame span pinned to the end maps
		// to 1, and one pinned to the start maps to 0. The end case is tested first, so with 2
		// frames a range of 0 to 1 gives 1, 1. Otherwise, with 31 frames and range 6 to 24, the
		// bar shows 6/30 = 0.2 to 24/30 = 0.8.
		if (p.endFrame == FrameCompositor
				.getFrameNum() - 1
				&& p.endFrame - p.startFrame <= 1) {
			startPos = 1;
			endPos = 1;
		} else if (p.startFrame == 0 && p.endFrame - p.startFrame <= 1) {
			startPos = 0;
			endPos = 0;
		} else {
			startPos = (double) p.startFrame
					/ (FrameCompositor
							.getFrameNum() - 1);
			endPos = (double) p.endFrame
					/ (FrameCompositor
							.getFrameNum() - 1);
		}
		timeRangeView.setRange(startPos, endPos);

		// Debug override of the stored unlock: 1 forces unlocked, 2 forces locked, and any other
		// value keeps the stored flag. It runs after the range update and before the save check.
		switch (AppUtils
				.getSettingsPrefs(this)
				.getInt("debug_billing_state", 0)) {
			case 2 :
				this.isEffectAnimationUnlocked = false;
				break;
			case 1 :
				this.isEffectAnimationUnlocked = true;
				break;
			default :
				break;
		}

		// A blocked effect disables saving and shows the unlock panel, whose button gets a fresh
		// warning listener each time.
		if (!needsProcessing(p)) {
			this.saveButton.setEnabled(true);
			this.billingLayout.setVisibility(View.INVISIBLE);
		} else {
			this.saveButton.setEnabled(false);
			this.billingLayout.setVisibility(View.VISIBLE);
			this.billingButton
					.setOnClickListener(new BillingWarningClickListener(this));
		}
	}

	@Override
	protected final void onBack() {
		// The message depends on whether the clip's image format passes isAbgr.
		CharSequence body = (isAbgr(currentParams.imageFormat)) ? getResources().getText(
				R.string.edit_back_message_video) : getResources().getText(
				R.string.edit_back_message);
		// The dialog is not cancelable, so it can only be left through OK (exit listener) or
		// Cancel (close listener).
		AlertDialog.Builder builder = new FullscreenAlertBuilder(this)
				.setTitle(getResources().getText(R.string.edit_back_title))
				.setMessage(body)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getResources().getText(R.string.ok),
						new ExitDialogListener(this))
				.setNegativeButton(getResources().getText(R.string.cancel),
						new CloseDialogListener(this));
		// Showing a dialog on a finishing activity can fail because its window is going away, so
		// it is skipped then.
		if (!isFinishing()) {
			builder.show();
		}
	}

	@Override
	public final void onResumeReady() {
		// A new binder is created and bound on each resume. Results arrive through
		// UnlockResultListener.
		this.billingManager = new AnimationUnlockBinder(this, new UnlockResultListener(this));
		this.billingManager.bind();
	}

	@Override
	protected final void onViewsReady() {
		this.billingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutEditInAppBilling);
		this.billingButton = (Button) findViewById(R.id.buttonEditInAppBilling);
		SharedPreferences prefs = AppUtils.getSettingsPrefs(this);
		// The stored unlock flag falls back to the current field value when no preference exists
		// yet.
		this.isEffectAnimationUnlocked = AppUtils.getBillingPrefs(this)
				.getBoolean("sku_effect_animation",
						this.isEffectAnimationUnlocked);
		// hide the animation effects when billing is unavailable and they are not unlocked
		if ((prefs.getInt("debug_billing_state", 0) == 3 || !AppUtils
				.isBillingSupportedCountry(this))
				&& !this.isEffectAnimationUnlocked) {
			setEffectButtonsVisibility(View.GONE);
		}

	}
	@Override
	protected final View.OnClickListener createSaveListener(){
		return new SaveClickListener(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout, capture source and starting effect are base-activity fields, assigned before
		// super.onCreate runs.
		layoutId = R.layout.activity_edit;
		captureSource = CaptureMode.Camera; 
        fadeMode =  EffectType.NORMAL;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new intent, so views are rebuilt and the
		// preview redrawn with the current effect.
		setIntent(intent);
        initViews();
        updateDrawer(null);
	}
	@Override
	public void onResume(){
		super.onResume();
		
		// With no recorded clip and fewer than two active instances, there is nothing to edit. The
		// user is sent back to recording and this screen closes.
		if (ClipResultHolder.getInstance().getClipResult()==null && activeCount<2){
			startActivity(new Intent(this, RecordActivity.class));
			finish();
		}
	}
	/**
	 * 共有ダイアログを表示する。
	 */
	protected final void showShareDialog() {
		// A new dialog is built only when none is showing, which prevents stacked share dialogs.
		// It is resized after being shown.
		if (this.dialog == null || !this.dialog.isShowing()) {
			AlertDialog.Builder builder = ShareManager.createShareDialog(this,
					this.currentParams);
			builder.setNeutralButton(R.string.close, new DismissClickListener(this))
					.setOnCancelListener(
							new CancelDialogListener(this));
			if (!isFinishing()) {
				this.dialog = builder.show();
				ShareManager.resizeDialog(this,dialog);
			}
		}
	}
	
}
