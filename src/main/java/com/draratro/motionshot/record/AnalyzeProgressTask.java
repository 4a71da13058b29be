/*
 * Timer task that advances the analysis progress icon one frame on each tick, through the static
 * AnalyzeProgressIcon.drawNextFrame.
 */
package com.draratro.motionshot.record;

import java.util.TimerTask;

final class AnalyzeProgressTask extends TimerTask {
    private AnalyzeProgressIcon icon;

    AnalyzeProgressTask(AnalyzeProgressIcon icon) {
        this.icon = icon;
    }

    @Override
    public final void run() {
        AnalyzeProgressIcon.drawNextFrame(this.icon);
    }
}
