/*
 * Turns slider changes into a copy of the current effect that carries a new step value, and hands
 * that copy to the editor's drawer. Drag start and drag end switch the editor between the
 * OBJECT_COUNT and MAIN screens.
 */
package com.draratro.motionshot.edit;

final class SliderStepListener implements FaderChangeListener {
    private BaseEditActivity editor;

    SliderStepListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onValueChange(double value, double initValue, boolean fixed) {
        boolean dragging = true;
        if (fixed) {
            dragging = false;
        }
        this.editor.tracking = dragging;
        // Moves are applied only when BaseEditActivity.hasCache(); the final, fixed value is always
        // applied.
        if (fixed || BaseEditActivity.hasCache()) {
            ClipEffect effect = new ClipEffect(BaseEditActivity.currentParams);
            // Stripe and grid indexes take the value truncated to an int, so 3.7 gives 3. Other
            // effects get frameStep = (int)(1 + value), so 3.7 gives 4.
            int offset = (int) value;
            if (effect.type == EffectType.STRIPE_V) {
                effect.stripeIndex = offset;
            } else if (effect.type == EffectType.STRIPE_H) {
                effect.stripeIndex = offset;
            } else if (effect.type == EffectType.GRID) {
                effect.gridIndex = offset;
            } else {
                effect.frameStep = (int) (1.0 + value);
            }

            // The copy counts as dragging until the fixed value arrives, and that fixed value also
            // sends the editor back to MAIN.
            effect.isFaderDragging = fixed ? false : true;
            editor.updateDrawer(effect);
            if (fixed) {
                editor.setScreen(EditMode.MAIN);
            }
        }
    }

    @Override
    public final void onDragEnd() {
        editor.setScreen(EditMode.MAIN);
    }

    @Override
    public final void onDragStart() {
        editor.setScreen(EditMode.OBJECT_COUNT);
    }
}
