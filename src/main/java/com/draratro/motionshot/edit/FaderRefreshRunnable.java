/*
 * Re-renders the current effect on the draw view asynchronously. When the editor reports that
 * currentParams needs processing, a fresh effect of the same type from createParams is rendered
 * instead of currentParams itself.
 */
package com.draratro.motionshot.edit;

/**
 * Fader updater
 *
 */
final class FaderRefreshRunnable implements Runnable {
    private BaseEditActivity editor;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    FaderRefreshRunnable(BaseEditActivity ef_activity) {
        editor = ef_activity;
    }

    @Override
    public void run() {

        if (editor.needsProcessing(BaseEditActivity.currentParams)) {
            ClipEffect params2 = editor.createParams(BaseEditActivity.currentParams.type);
            editor.drawView.renderEffectAsync(params2);
        } else {
            editor.drawView.renderEffectAsync(BaseEditActivity.currentParams);
        }
    }
}
