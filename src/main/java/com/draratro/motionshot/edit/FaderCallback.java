package com.draratro.motionshot.edit;

/**
 * Callback interface for fader view listener
 *
 */
public interface FaderCallback {
    /**
     * Called after an effect has been shown
     */
    void onHide();

    void onReset();

    /**
     * Called when an effect is selected on a fader
     *
     * @param params effect params
     */
    void onFaderSelected(ClipEffect params);
}
