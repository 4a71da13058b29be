/*
 * Maps the slider position to a speedFactor on a copy of the current effect and sends that copy to
 * the editor's drawer. animating stays true until the end value arrives, and drag start and drag
 * end switch the editor between the OBJECT_COUNT and MAIN screens.
 */
package com.draratro.motionshot.edit;

final class VolumeSliderListener implements FaderChangeListener {
    private BaseEditActivity editor;

    VolumeSliderListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onValueChange(double sliderCount, double sliderPos, boolean isEnd) {
        this.editor.animating = !isEnd;
        // Moves are applied only when BaseEditActivity.hasCache(); the end value is always applied.
        if (isEnd || BaseEditActivity.hasCache()) {
            ClipEffect effect = new ClipEffect(BaseEditActivity.currentParams);
            // Positions from 20 upward give positive factors, positions below 20 negative ones
            if (sliderCount >= 20.0d) {
                // Position 20 gives 0.1 and position 19 gives -0.1, so zero is never produced. For
                // example, 25 gives about 0.6 and 15 gives about -0.5.
                effect.speedFactor = (float) ((sliderCount - 19.0d) * 0.1f);
            } else {
                effect.speedFactor = (float) ((sliderCount - 20.0d) * 0.1f);
            }

            this.editor.updateDrawer(effect);
            if (isEnd) {
                this.editor.setScreen(EditMode.MAIN);
            }
        }
    }

    @Override
    public final void onDragEnd() {
        this.editor.setScreen(EditMode.MAIN);
    }

    @Override
    public final void onDragStart() {
        this.editor.setScreen(EditMode.OBJECT_COUNT);
    }
}
