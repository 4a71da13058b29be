/*
 * Receives the start and end of a fader drag, and each value change with a vertical amount and a
 * user flag.
 */
package com.draratro.motionshot.edit;

public interface FaderChangeListener {
    void onDragEnd();

    void onDragStart();

    void onValueChange(double value, double vertical, boolean fromUser);
}
