/*
 * Handles fader callbacks for the editor. While a grid cell stays selected, it records whether
 * that cell's offset has moved. When the selection ends, it toggles the editor screen only if
 * nothing moved. pointMoved and lastPoint carry this state across onFaderSelected calls and are
 * cleared each time a selection ends; every call then passes the effect to the editor's drawer.
 */
package com.draratro.motionshot.edit;

import android.graphics.Point;

final class EditStateListener implements FaderCallback {
    private BaseEditActivity editor;
    private boolean pointMoved;
    private Point lastPoint;

    EditStateListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onFaderSelected(ClipEffect faderEffect) {
        // The first call of a selection stores a copy of the offset, and any later offset that
        // differs from it marks a move.
        if (faderEffect.gridPreset.selectedCell != null) {
            if (this.lastPoint == null) {
                this.lastPoint = new Point(faderEffect.gridPreset.selectedCell.cellPoints.offset);
            }
            if (!faderEffect.gridPreset.selectedCell.cellPoints.offset.equals(this.lastPoint)) {
                this.pointMoved = true;
            }
        } else {
            if (!this.pointMoved) {
                this.editor.toggleScreen();
            }
            this.lastPoint = null;
            this.pointMoved = false;
        }
        if (faderEffect.isStripeOrGrid() && !(this.editor.currentScreen == EditMode.PREVIEW || this.editor.currentScreen == EditMode.MAIN)) {
            this.editor.toggleScreen();
        }
        this.editor.updateDrawer(faderEffect);
    }

    @Override
    public final void onReset() {
        if (this.editor != null) {
            // The first reset only sets pendingStart and clears the drawer. Later resets schedule
            // a resume, except when a dialog is showing and the params are null or of type
            // ANIMATION.
            if (!this.editor.pendingStart) {
                this.editor.pendingStart = true;
                this.editor.updateDrawer(null);
            } else if (this.editor.dialog == null || !this.editor.dialog.isShowing()) {
                this.editor.scheduleResume();
            } else if (BaseEditActivity.currentParams != null && BaseEditActivity.currentParams.type != EffectType.ANIMATION) {
                this.editor.scheduleResume();
            }

            this.editor.startTimeView.setText("");
            this.editor.endTimeView.setText("");
        }
    }

    @Override
    public final void onHide() {
        this.editor.restartDelayed();
    }
}
