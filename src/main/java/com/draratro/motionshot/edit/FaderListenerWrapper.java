/*
 * Passes drag start and end to the wrapped listener unchanged. Value changes go instead to the
 * layout's fadeModel, after the value is stored on the layout. Stripe faders override the vertical
 * amount.
 */
package com.draratro.motionshot.edit;

final class FaderListenerWrapper implements FaderChangeListener {
    private VerticalFaderLayout layout;
    private FaderChangeListener listener;

    FaderListenerWrapper(VerticalFaderLayout verticalFaderLayout, FaderChangeListener faderChangeListener) {
        this.layout = verticalFaderLayout;
        this.listener = faderChangeListener;
    }

    @Override
    public final void onDragEnd() {
        this.listener.onDragEnd();
    }

    @Override
    public final void onDragStart() {
        this.listener.onDragStart();
    }

    @Override
    public final void onValueChange(double value, double vertical, boolean fromUser) {
        // The layout keeps the latest value even when the fader kind forces the vertical amount.
        this.layout.fadeValue = value;
        new StringBuilder("onValueChange isVertical: ").append(vertical);
        VerticalFaderLayout verticalFaderLayout = this.layout;
        // Stripe faders have a fixed direction
        if (this.layout.currentFaderKind == EditState.STRIPE_HORIZONTAL) {
            // For example, a STRIPE_HORIZONTAL fader turns an incoming 0.7 into 0.0.
            vertical = 0.0d;
        } else if (this.layout.currentFaderKind == EditState.STRIPE_VERTICAL) {
            vertical = 1.0d;
        }
        // The wrapped listener never receives value changes; only fadeModel does.
        verticalFaderLayout.fadeModel.onValueChange(value, vertical, fromUser);
    }
}
