/*
 * Starts a drag when an entry in the grid is long-clicked. It tells the order listener, starts the
 * grid's drag, decides whether the trash is usable, and places a bitmap of the entry under the
 * finger in the layout's dragIcon. It then fades in the dim and trash areas, enlarges the icon
 * slightly and fades out the action bar; ModeDragLayout's touch handling takes over from there.
 */
package com.velnenor.camera.addon.attributegrid;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;

import com.draratro.motionshot.Util.Helpers;
import com.velnenor.camera.addon.attribute.ModeEntry;
import com.velnenor.camera.addon.provider.ModeUtils;
import com.draratro.motionshot.R;

final class DragStartListener implements OnAttributeLongClickListener {
    private ModeDragLayout view;

    DragStartListener(final ModeDragLayout view) {
        this.view = view;
    }

    @Override
    public final void onAttributeLongClick(final ModeEntry item) {
        // The listener hears of the drag before the grid starts it.
        this.view.listener.onStartOrderCustomization(item);
        this.view.modeList.startDrag(item);
        // Clears any trash selection left from an earlier drag, so notifyDrop treats this one as a
        // trash drop only if a later move selects the trash again.
        this.view.trashButton.setSelected(false);
        // The trash button is disabled, and hidden below, for entries ModeUtils reports as
        // unremovable.
        if (ModeUtils.isUnremovable(this.view.getContext(),
                view.modeList.getDraggedAttribute().getPackageName())) {
            this.view.trashButton.setEnabled(false);
        } else {
            this.view.trashButton.setEnabled(true);
        }

        final Bitmap dragBitmap = this.view.modeList.captureDraggedBitmap();
        final Point dropPoint = this.view.modeList.getDropPoint();
        // Converts the slot's top-left from grid to layout coordinates by adding the grid's top
        // and removing its scroll offset.
        dropPoint.y += this.view.modeList.getTop() - this.view.modeList.getScrollY();
        // Offset from the touch to the slot's centre. With the slot at (100, 200), an 80x60 bitmap
        // and the touch at (130, 220), the offset is (10, 10), so updateDragIcon starts the icon
        // exactly over its slot when the drawable's intrinsic size matches the bitmap.
        this.view.touchOffset.x = dropPoint.x + dragBitmap.getWidth() / 2
                - this.view.touchPoint.x;
        this.view.touchOffset.y = dropPoint.y + dragBitmap.getHeight() / 2
                - this.view.touchPoint.y;
        // The bitmap is set before updateDragIcon, which does nothing while the icon has no
        // drawable.
        view.dragIcon.setImageBitmap(dragBitmap);
        this.view.updateDragIcon();
        Animation dimLayoutAnim =
                Helpers.loadAnimation(this.view.getContext(),
                        R.anim.addon_fade_in);
        Animation actionBarAnim =
                Helpers.loadAnimation(this.view.getContext(),
                        R.anim.addon_fade_out);
        Animation deleteAnim =
                Helpers.loadAnimation(this.view.getContext(),
                        R.anim.addon_trash_in);
        // Visibility is set before each animation so the views stay shown once it ends; on the
        // disable-aware trash container, both calls are no-ops while it is disabled.
        this.view.leftView.setVisibility(View.VISIBLE);
        this.view.trashContainer.setVisibility(View.VISIBLE);
        this.view.leftView.startAnimation(dimLayoutAnim);
        this.view.trashContainer.startAnimation(dimLayoutAnim);
        this.view.dragIcon.setVisibility(View.VISIBLE);
        this.view.dragIcon.setScaleX(1.0f);
        this.view.dragIcon.setScaleY(1.0f);
        // setListener(null) drops any HideAnimatorListener left from the last return animation, so
        // this growing animation reports no drop when it ends.
        this.view.dragIcon.animate()
                .setDuration(dimLayoutAnim.getDuration())
                .setInterpolator(dimLayoutAnim.getInterpolator())
                .setListener(null)
                .scaleX(1.05f)
                .scaleY(1.05f)
                .start();
        // An unusable trash is kept invisible, so it is never shown or selected during this drag.
        if (this.view.trashButton.isEnabled()) {
            this.view.trashButton.setVisibility(View.VISIBLE);
            this.view.trashButton.startAnimation(deleteAnim);
        } else {
            this.view.trashButton.setVisibility(View.INVISIBLE);
        }
        this.view.actionBarContainer.setVisibility(View.INVISIBLE);
        this.view.actionBarContainer.startAnimation(actionBarAnim);
    }
}
