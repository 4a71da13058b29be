/*
 * When run, this starts the layout's fader flip animation for the captured edit state.
 */
package com.draratro.motionshot.edit;

final class FaderModeRunnable implements Runnable {
    private VerticalFaderLayout layout;
    private EditState mode;

    FaderModeRunnable(VerticalFaderLayout verticalFaderLayout, EditState editState) {
        this.layout = verticalFaderLayout;
        this.mode = editState;
    }

    @Override
    public final void run() {
        this.layout.startFaderFlipAnimation(this.mode);
    }
}
