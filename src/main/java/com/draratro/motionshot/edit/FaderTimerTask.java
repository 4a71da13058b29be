/*
 * On each timer tick this advances the speed fader's figure index, wrapping at half the figure
 * bitmap count, and redraws at the current alpha. For example, 8 bitmaps cycle through indexes 0
 * to 3.
 */
package com.draratro.motionshot.edit;

import java.util.TimerTask;

final class FaderTimerTask extends TimerTask {
    private ObjectSpeedFaderView fader;

    FaderTimerTask(ObjectSpeedFaderView objectSpeedFaderView) {
        this.fader = objectSpeedFaderView;
    }

    @Override
    public final void run() {
        this.fader.figureIndex = (this.fader.figureIndex + 1) % (this.fader.figureBitmaps.size() / 2);
        this.fader.onFadeStart(this.fader.alpha);
    }
}
