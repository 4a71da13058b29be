/*
 * A fader view for grid effects, built on ObjectVolumeFaderView. It fills numberBitmaps with seven
 * scaled number images and sets the figure image, and for TennisVideo capture it loads the tennis
 * variant of the grid figure instead. The constructor calls initialize and then sets index to 4,
 * which is the same list position that loadNumberBitmaps uses for the initial numberBitmap.
 */
package com.draratro.motionshot.edit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.ObjectVolumeFaderView;
import com.draratro.motionshot.record.CaptureMode;

public class GridFaderView extends ObjectVolumeFaderView {
    public GridFaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
        this.index = 4;
    }

    @Override
    protected final void loadNumberBitmaps() {
        // Entries are added in the order slider_number_16 down to slider_number_4, so position 0
        // holds slider_number_16 and position 6 holds slider_number_4.
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_16, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_12, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_10, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_9, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_8, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_6, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        this.numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_4, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        // Position 4 of the seven entries (0 to 6) is slider_number_8, and this get needs at least
        // five entries in the list.
        this.numberBitmap = (Bitmap) this.numberBitmaps.get(4);
        this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_grid, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
    }

    @Override
    public final void setTennisMode(CaptureMode captureMode) {
        // Only TennisVideo gets the tennis figure, and every other mode reloads the default grid
        // figure. The superclass handling runs after the figure has been replaced.
        if (captureMode == CaptureMode.TennisVideo) {
            this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_grid_tennis, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
        } else {
            this.figureBitmap = loadScaledBitmap(R.drawable.slider_figure_grid, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
        }
        super.setTennisMode(captureMode);
    }
}
