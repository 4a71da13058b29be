/*
 * Layout holding four effect faders (object count, speed, grid and stripe) and two buttons for
 * switching between count and speed. initViews must run first: it creates the handler and finds
 * every child view by id, and the other methods rely on those references. onFaderChanged maps an
 * effect type to a fader kind, then updateButtonVisibility and updateFaderVisibility show one
 * fader and the matching button. currentFaderKind remembers that choice, so an animated effect
 * keeps the speed fader. Flip animations turn a button or fader through 90 degrees over 200 ms,
 * and setFadeModel and setSpeedModel route fader events to the given listeners.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.grid.GridFaderView;
import com.draratro.motionshot.edit.grid.StripeFaderView;
import com.draratro.motionshot.record.CaptureMode;

/**
 * Layout holding the effect faders and the buttons to switch between them
 */
public class VerticalFaderLayout extends RelativeLayout {

    /**
     * Starts as OBJCOUNT and is changed only at the end of updateFaderVisibility. onFaderChanged
     * reads it to decide whether an animated effect stays on SPEED.
     */
    EditState currentFaderKind = EditState.OBJCOUNT;
    /**
     * Switch buttons; for OBJCOUNT and SPEED only one of the two is visible, and stripe and grid
     * kinds hide both.
     */
    ImageButton speedButton;
    ImageButton objectCountButton;
    /**
     * Stored by setFadeModel.
     */
    protected FaderChangeListener fadeModel;

    GridFaderView gridFader;
    StripeFaderView stripeFader;

    protected double fadeValue;

    /**
     * Created in initViews; until then it is null, so startButtonFlipAnimation needs initViews to
     * have run.
     */
    Handler handler;

    ObjectVolumeFaderView objectVolumeFader;

    ObjectSpeedFaderView objectSpeedFader;
    private FrameLayout faderCtrlButtonFrame;

    // animation for fader change
    FlipAnimation volumeFlipAnimation;
    FlipAnimation spareAnimation;
    FlipAnimation buttonFlipAnimation;
    FlipAnimation unusedAnimation;

    /**
     * Used to pick the stripe image. It stays Camera unless setPreviewSource receives TennisVideo.
     */
    private CaptureMode currentSource = CaptureMode.Camera;

    public VerticalFaderLayout(Context context) {
        super(context);
    }

    public VerticalFaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalFaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Cancels given animation
     *
     * @param anim Animation to cancel
     */
    static void cancelAnimation(Animation anim) {
        // Accepts null for an animation that was never created, and cancels only one that has
        // started.
        if ((anim != null) && (anim.hasStarted())) {
            anim.cancel();
        }
    }

    /**
     * Flips the fader switch button towards the given fader kind
     *
     * @param nextFaderKind Kind of fader to switch to
     */
    void startButtonFlipAnimation(EditState nextFaderKind) {
        // The previous button flip is cancelled before its reference is replaced.
        cancelAnimation(buttonFlipAnimation);
        // The pivot is taken from objectCountButton's size whichever button ends up flipping.
        buttonFlipAnimation = new FlipAnimation(0.0F, 90.0F, objectCountButton.getWidth() / 2,
                objectCountButton.getHeight() / 2, 300.0F, true);
        buttonFlipAnimation.setDuration(200L);
        buttonFlipAnimation.setInterpolator(new LinearInterpolator());
        buttonFlipAnimation.setAnimationListener(new FlipAnimationListener(this, nextFaderKind));
        // Only OBJCOUNT and SPEED start the flip; for other kinds the animation is built but never
        // started.
        switch (nextFaderKind) {
            case OBJCOUNT:
                objectCountButton.startAnimation(buttonFlipAnimation);
                break;
            case SPEED:
                speedButton.startAnimation(buttonFlipAnimation);
                break;
            default:
                break;
        }
        // FaderModeRunnable runs after 100 ms, half of the 200 ms flip, whether or not a button
        // was animated.
        handler.postDelayed(new FaderModeRunnable(this, nextFaderKind), 100L);
    }

    /**
     * Flips the currently shown fader towards the given fader kind
     *
     * @param nextFaderKind Kind of fader to switch to
     */
    void startFaderFlipAnimation(EditState nextFaderKind) {
        cancelAnimation(volumeFlipAnimation);
        // The pivot comes from objectVolumeFader's centre X and half height, even when the speed
        // fader is the one flipped.
        volumeFlipAnimation = new FlipAnimation(0.0F, 90.0F, objectVolumeFader.getCenterX(),
                objectVolumeFader.getHeight() / 2, 300.0F, true);
        volumeFlipAnimation.setDuration(200L);
        volumeFlipAnimation.setInterpolator(new LinearInterpolator());
        volumeFlipAnimation.setAnimationListener(new AnimationStateListener(this, nextFaderKind));
        String startStr = "startAnimation: " + nextFaderKind;
        // As with the buttons, only OBJCOUNT and SPEED start the fader flip.
        switch (nextFaderKind) {
            case OBJCOUNT:
                objectVolumeFader.startAnimation(volumeFlipAnimation);
                break;
            case SPEED:
                objectSpeedFader.startAnimation(volumeFlipAnimation);
                break;
            default:
                break;
        }
    }

    /**
     * Initializes views
     */
    public final void initViews() {
        // new Handler() binds to the calling thread's looper, so posted runnables run on whichever
        // thread called initViews.
        handler = new Handler();
        objectVolumeFader = (ObjectVolumeFaderView) findViewById(R.id.surfaceViewObjCount);

        objectSpeedFader = (ObjectSpeedFaderView) findViewById(R.id.surfaceViewObjSpeed);

        gridFader = (GridFaderView) findViewById(R.id.gridFaderView);
        stripeFader = (StripeFaderView) findViewById(R.id.stripeFaderView);

        faderCtrlButtonFrame = (FrameLayout) findViewById(R.id.frameFaderCtrlButton);
        // The button frame starts hidden; onFaderChanged shows it only for animated effects.
        faderCtrlButtonFrame.setVisibility(View.GONE);

        speedButton = (ImageButton) findViewById(R.id.imageButtonObjSpeed);
        // Touch listeners are used on both buttons, not click listeners.
        speedButton.setOnTouchListener(new SpeedTouchListener(this));

        objectCountButton = (ImageButton) findViewById(R.id.imageButtonObjCount);
        objectCountButton.setOnTouchListener(new ObjCountTouchListener(this));

    }

    /**
     * Shows the faders matching the given effect
     *
     * @param params New params
     */
    public final void onFaderChanged(ClipEffect params) {
        // Any running flips are cancelled before the faders are switched directly.
        cancelAnimation(volumeFlipAnimation);
        cancelAnimation(buttonFlipAnimation);
        EditState nextFaderKind = null;
        // STRIPE_V, STRIPE_H and GRID map to their own kinds and set the fader index. An animated
        // effect stays on SPEED if SPEED is current, and everything else goes to OBJCOUNT. For
        // example, an animated effect shows OBJCOUNT at first but stays on SPEED after the user
        // has switched to speed.
        if (params.type == EffectType.STRIPE_V) {
            nextFaderKind = EditState.STRIPE_VERTICAL;
            stripeFader.setIndex(params.stripeIndex);
        } else if (params.type == EffectType.STRIPE_H) {
            nextFaderKind = EditState.STRIPE_HORIZONTAL;
            stripeFader.setIndex(params.stripeIndex);
        } else if (params.type == EffectType.GRID) {
            nextFaderKind = EditState.GRID;
            gridFader.setIndex(params.gridIndex);
        } else if ((currentFaderKind == EditState.SPEED) && (ClipEffect.isAnimated(params.type))) {
            nextFaderKind = EditState.SPEED;
        } else {
            nextFaderKind = EditState.OBJCOUNT;

            objectVolumeFader.setFigureStyle(params.type);
            // frameStep counts from 1 and the fader index from 0, so frameStep 3 selects index 2.
            objectVolumeFader.setIndex(params.frameStep - 1);
        }

        // The frame is shown only for animated effects, the same condition under which SPEED can
        // be kept above.
        if (ClipEffect.isAnimated(params.type)) {
            faderCtrlButtonFrame.setVisibility(View.VISIBLE);
        } else {
            faderCtrlButtonFrame.setVisibility(View.GONE);
        }
        // Buttons are updated before the faders; updateFaderVisibility records currentFaderKind
        // last.
        updateButtonVisibility(nextFaderKind);
        updateFaderVisibility(nextFaderKind);
    }

    /**
     * Sets fader model
     *
     * @param model Fader model
     */
    public final void setFadeModel(FaderChangeListener model) {
        // The volume and grid faders get the model directly, while the stripe fader gets it
        // wrapped with this layout. The speed fader is set separately through setSpeedModel.
        fadeModel = model;

        objectVolumeFader.setListener(model);

        gridFader.setListener(model);
        stripeFader.setListener(new FaderListenerWrapper(this, model));
    }

    /**
     * Set button visibility
     *
     * @param nextFaderKind Kind of fader to show the button for
     */
    protected final void updateButtonVisibility(final EditState nextFaderKind) {
        // A button that is hidden keeps its enabled state; only the button being shown is
        // explicitly enabled.
        switch (nextFaderKind) {
            case OBJCOUNT:
                objectCountButton.setVisibility(View.VISIBLE);
                objectCountButton.setEnabled(true);
                speedButton.setVisibility(View.GONE);

                break;
            case SPEED:
                objectCountButton.setVisibility(View.GONE);
                speedButton.setVisibility(View.VISIBLE);
                speedButton.setEnabled(true);

                break;

            case STRIPE_HORIZONTAL:
            case STRIPE_VERTICAL:
            case GRID:
                objectCountButton.setVisibility(View.GONE);
                speedButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * set source type
     *
     * @param source capture source
     */
    public final void setPreviewSource(CaptureMode source) {
        // Only TennisVideo is passed on. Any other source leaves the faders and currentSource
        // unchanged, so once TennisVideo is set it stays.
        if (source == CaptureMode.TennisVideo) {
            gridFader.setTennisMode(source);
            stripeFader.setTennisMode(source);
            currentSource = source;
        }
    }

    /**
     * Sets speed fader model
     *
     * @param model Fader model
     */
    public final void setSpeedModel(FaderChangeListener model) {
        objectSpeedFader.setListener(model);

    }

    /**
     * Set fader visibility
     *
     * @param nextFaderKind Kind of effect
     */
    protected final void updateFaderVisibility(final EditState nextFaderKind) {
        // Each handled kind enables and shows one fader and disables and hides the other three.
        switch (nextFaderKind) {
            case OBJCOUNT:
                objectVolumeFader.setEnabled(true);
                objectVolumeFader.setVisibility(View.VISIBLE);

                objectSpeedFader.setEnabled(false);
                objectSpeedFader.setVisibility(View.GONE);

                gridFader.setEnabled(false);
                gridFader.setVisibility(View.GONE);
                stripeFader.setEnabled(false);
                stripeFader.setVisibility(View.GONE);
                break;

            case SPEED:
                objectVolumeFader.setEnabled(false);
                objectVolumeFader.setVisibility(View.GONE);

                objectSpeedFader.setEnabled(true);
                objectSpeedFader.setVisibility(View.VISIBLE);

                gridFader.setEnabled(false);
                gridFader.setVisibility(View.GONE);
                stripeFader.setEnabled(false);
                stripeFader.setVisibility(View.GONE);
                break;

            case GRID:
                objectVolumeFader.setEnabled(false);
                objectVolumeFader.setVisibility(View.GONE);

                objectSpeedFader.setEnabled(false);
                objectSpeedFader.setVisibility(View.GONE);

                gridFader.setEnabled(true);
                gridFader.setVisibility(View.VISIBLE);
                stripeFader.setEnabled(false);
                stripeFader.setVisibility(View.GONE);

                break;

            case STRIPE_HORIZONTAL:
            case STRIPE_VERTICAL:
                objectVolumeFader.setEnabled(false);
                objectVolumeFader.setVisibility(View.GONE);

                objectSpeedFader.setEnabled(false);
                objectSpeedFader.setVisibility(View.GONE);

                gridFader.setEnabled(false);
                gridFader.setVisibility(View.GONE);
                stripeFader.setEnabled(true);
                stripeFader.setVisibility(View.VISIBLE);
                // The stripe image depends on the orientation kind and currentSource, so
                // setPreviewSource has to run first for the tennis image to be chosen.
                stripeFader.setStripeImage(nextFaderKind, currentSource);
                break;
            default:
                break;
        }
        // Recorded after the visibility change; the next onFaderChanged reads it to decide whether
        // to keep SPEED.
        currentFaderKind = nextFaderKind;
    }

}
