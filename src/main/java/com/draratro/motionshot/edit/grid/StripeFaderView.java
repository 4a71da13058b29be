/*
 * A fader view for stripe effects, built on ObjectVolumeFaderView. It loads seven scaled number
 * images, from slider_number_8 down to slider_number_2, and picks the figure image from the stripe
 * direction and the capture mode. setStripeImage chooses a horizontal or vertical figure for each
 * EditState. setTennisMode always picks a vertical figure, tennis or default, before passing the
 * mode to the superclass, so calling it after setStripeImage replaces a horizontal figure with a
 * vertical one.
 */
package com.draratro.motionshot.edit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.EditState;
import com.draratro.motionshot.edit.ObjectVolumeFaderView;
import com.draratro.motionshot.record.CaptureMode;

public class StripeFaderView extends ObjectVolumeFaderView {
    public StripeFaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
        // index starts at 1, which is the same list position that loadNumberBitmaps uses for the
        // initial numberBitmap.
        this.index = 1;
    }

    @Override
    protected final void loadNumberBitmaps() {
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_8, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_7, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_6, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_5, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_4, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_3, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_2, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        // Position 1 of the seven entries (0 to 6) is slider_number_7, and this get needs at least
        // two entries in the list.
        this.numberBitmap = (Bitmap) this.numberBitmaps.get(1);
        this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
    }

    public final void setStripeImage(EditState editMode, CaptureMode captureMode) {
        // A null capture mode or a null edit mode throws NullPointerException from its enum
        // switch.
        switch (captureMode) {
            case TennisVideo:
                // For TennisVideo, horizontal stripes use the same horizontal figure as every
                // other mode, while vertical stripes use the tennis vertical figure.
                switch (editMode) {
                    case STRIPE_HORIZONTAL:
                        this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_h, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                        return;
                    case STRIPE_VERTICAL:
                        this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v_tennis, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                        return;
                    // Any other EditState leaves figureBitmap unchanged, and this holds in both
                    // capture branches.
                    default:
                        return;
                }
            // Every capture mode other than TennisVideo uses the default horizontal and vertical
            // stripe figures.
            default:
                switch (editMode) {
                    case STRIPE_HORIZONTAL:
                        this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_h, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                        return;
                    case STRIPE_VERTICAL:
                        this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                        return;
                    default:
                        return;
                }
        }
    }

    @Override
    public final void setTennisMode(CaptureMode captureMode) {
        // Only TennisVideo uses the tennis vertical figure, and the figure is always replaced
        // before the superclass call.
        if (captureMode == CaptureMode.TennisVideo) {
            this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v_tennis, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
        } else {
            this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
        }
        super.setTennisMode(captureMode);
    }
}
