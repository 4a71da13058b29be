/*
 * Hosts the mode grid and lets the user reorder or delete entries by dragging. A long click,
 * handled by DragStartListener, starts a drag in the grid and shows a floating copy of the entry
 * in dragIcon. While the grid reports that it is interacting, this layout intercepts touches,
 * moves the icon with the finger, selects the trash button when the icon overlaps it and passes
 * the position to the grid. On release, returnToStart animates the icon back and notifyDrop
 * reports either a trash drop or the new order to the OrderCustomizationListener. The view fields
 * are filled in onFinishInflate, which must run before any other method.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draratro.motionshot.Util.Helpers;
import com.velnenor.camera.addon.attribute.ModeEntry;
import com.draratro.motionshot.R;

import java.util.List;

public class ModeDragLayout extends FrameLayout {
    AttributeGridView modeList;

    DisableAwareFrameLayout trashContainer;

    DisableAwareFrameLayout actionBarContainer;

    /**
     * Created in code rather than inflated; holds the bitmap of the dragged entry while a drag is
     * under way.
     */
    ImageView dragIcon;

    View leftView;

    View trashButton;

    private View titleView;

    /**
     * Centre of the dragged icon in this layout's coordinates, computed as touchPoint plus
     * touchOffset.
     */
    private final Point dragPosition = new Point();

    /**
     * Set at drag start so that touchPoint plus this offset is the centre of the dragged entry's
     * slot, which keeps the icon from jumping under the finger.
     */
    final Point touchOffset = new Point();

    /**
     * Last touch position in this layout's coordinates, updated on every intercepted event and
     * each drag move.
     */
    final Point touchPoint = new Point();

    /**
     * When null, no long-click listener is installed on the grid, so no drag can start.
     */
    OrderCustomizationListener listener;

    /**
     * Reused for the trash hit test on every move.
     */
    private final Rect hitRect = new Rect();

    ModeDragLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isCancelOrUp(final MotionEvent event) {
        // Uses the raw action value, so only the exact ACTION_UP and ACTION_CANCEL codes count.
        final int eventType = event.getAction();
        if (eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_UP) {
            return true;
        }
        return false;
    }

    /**
     * With the trash button selected the drop is reported at once, and the button is deselected so
     * the drag then ends as below. Otherwise the drag ends, the icon animates back to its slot, and
     * the drop is reported when that animation ends or is cancelled.
     */
    private void returnToStart() {
        if (trashButton.isSelected()) {
            notifyDrop();
            trashButton.setSelected(false);
            returnToStart();
        } else if (trashButton.isSelected()) {
            notifyDrop();
        } else {
            modeList.endDrag();
            // The slot's top-left is converted from grid to layout coordinates, as at drag start,
            // and the icon's x and y are animated to it.
            final Point dropPoint = modeList.getDropPoint();
            dropPoint.y += modeList.getTop() - modeList.getScrollY();
            Animation actionBarAnim =
                    Helpers.loadAnimation(getContext(), R.anim.addon_fade_in);
            Animation dimLayoutAnim =
                    Helpers.loadAnimation(getContext(),
                            R.anim.addon_fade_out);
            Animation deleteAnim =
                    Helpers.loadAnimation(getContext(),
                            R.anim.addon_trash_out);
            // Visibility is set before each fade so the views end in the faded state once the
            // animation is gone; the disable-aware containers ignore both calls while disabled.
            leftView.setVisibility(View.INVISIBLE);
            trashContainer.setVisibility(View.INVISIBLE);
            leftView.startAnimation(dimLayoutAnim);
            trashContainer.startAnimation(dimLayoutAnim);
            // Shrinks the icon back to its normal size while moving it onto its slot.
            // HideAnimatorListener hides it and calls notifyDrop when this animation ends or is
            // cancelled.
            dragIcon.animate()
                    .setDuration(dimLayoutAnim.getDuration())
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new HideAnimatorListener(this))
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .x(dropPoint.x)
                    .y(dropPoint.y)
                    .start();
            // The trash-out animation plays only when the button was usable for this drag.
            if (trashButton.isEnabled()) {
                trashButton.startAnimation(deleteAnim);
            }
            actionBarContainer.setVisibility(View.VISIBLE);
            actionBarContainer.startAnimation(actionBarAnim);
        }
    }

    /**
     * Branches on the trash selection at the moment of the call, so callers must report before
     * deselecting. A trash drop passes the dragged entry; any other drop takes the list returned
     * by cancelDrag as the new order. cancelDrag runs even without a listener, and both listener
     * calls are skipped when none is set.
     */
    final void notifyDrop() {
        if (trashButton.isSelected()) {
            final ModeEntry item = modeList.getDraggedAttribute();
            if (listener != null) {
                listener.onDropToTrashBox(item);
            }
        } else {
            final List array = modeList.cancelDrag();
            if (listener != null) {
                listener.onFhinishOrderCustomization(array);
            }
        }
    }

    /**
     * Places the icon so its centre sits at touchPoint plus touchOffset. For an 80x60 drawable
     * with drag position (140, 230), the icon's left and top are 100 and 200. Without a drawable,
     * nothing moves.
     */
    final void updateDragIcon() {
        dragPosition.x = touchPoint.x + touchOffset.x;
        dragPosition.y = touchPoint.y + touchOffset.y;
        final Drawable drawable = dragIcon.getDrawable();
        if (drawable != null) {
            final int left = dragPosition.x - drawable.getIntrinsicWidth() / 2;
            final int top = dragPosition.y - drawable.getIntrinsicHeight() / 2;
            dragIcon.setX(left);
            dragIcon.setY(top);
        }
    }

    /**
     * Stops all of this layout's running animations at once. A running return animation of the
     * icon gets its cancel callback, which makes HideAnimatorListener report the drop.
     */
    private void cancelAnimations() {
        leftView.clearAnimation();
        trashContainer.clearAnimation();
        trashButton.clearAnimation();
        titleView.clearAnimation();
        actionBarContainer.clearAnimation();
        dragIcon.animate().cancel();
        modeList.clearAnimations();
    }

    /**
     * One fade-in instance is shared by the title and the action bar, so both fade together; the
     * grid runs its own opening.
     */
    final void show() {
        final Animation animation =
                Helpers.loadAnimation(getContext(), R.anim.addon_fade_in);
        this.titleView.setVisibility(View.VISIBLE);
        this.actionBarContainer.setVisibility(View.VISIBLE);
        this.titleView.startAnimation(animation);
        this.actionBarContainer.startAnimation(animation);
        this.modeList.open();
    }

    /**
     * Replaces the action bar's children with the given layout, attached directly to the
     * container.
     */
    final void inflateActionBarLayout(final int resourceId) {
        actionBarContainer.removeAllViews();
        inflate(this.getContext(), resourceId, actionBarContainer);
    }

    /**
     * A drag still in progress is ended as a normal drop. The trash is deselected so returnToStart
     * ends the drag and starts the return animation, which cancelAnimations then stops at once, so
     * HideAnimatorListener reports the order before the panel fades out. The given listener is
     * handed to the grid's close.
     */
    final void hide(final Animation.AnimationListener listener) {
        if (modeList.isInteracting()) {
            trashButton.setSelected(false);
            returnToStart();
            cancelAnimations();
        }
        final Animation animation =
                Helpers.loadAnimation(getContext(), R.anim.addon_fade_out);
        titleView.setVisibility(View.INVISIBLE);
        actionBarContainer.setVisibility(View.INVISIBLE);
        titleView.startAnimation(animation);
        actionBarContainer.startAnimation(animation);
        modeList.close(listener);
    }

    /**
     * Passing null removes the grid's long-click listener, which turns dragging off.
     */
    final void setOrderListener(final OrderCustomizationListener listener) {
        this.listener = listener;
        DragStartListener longClickListener = null;
        if (this.listener != null) {
            longClickListener = new DragStartListener(this);
        }
        modeList.setOnAttributeLongClickListener(longClickListener);
    }

    final void setOnAttributeClickListener(final OnAttributeClickListener listener) {
        modeList.setOnAttributeClickListener(listener);
    }

    final void setSelectedAttribute(final ModeEntry attributeItem) {
        modeList.setSelectedAttribute(attributeItem);
    }

    final void setModeList(final List list) {
        modeList.setAttributes(list);
    }

    /**
     * Disabling hides both containers through DisableAwareFrameLayout, and later visibility
     * changes and animations on them have no effect until they are re-enabled; other views are not
     * touched here.
     */
    final void setActionsEnabled(final boolean enabled) {
        actionBarContainer.setEnabled(enabled);
        trashContainer.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        // Each child is looked up and then has its id cleared, so it cannot be found by id again
        // and is skipped by id-based view state saving. dragIcon is created here and added last,
        // so it draws above the other children; the views used only while dragging start
        // invisible.
        super.onFinishInflate();

        this.titleView = this.findViewById(R.id.mode_grid_title);
        this.titleView.setId(View.NO_ID);
        this.actionBarContainer = (DisableAwareFrameLayout)
                this.findViewById(R.id.mode_grid_action_bar_container);
        this.actionBarContainer.setId(View.NO_ID);
        this.modeList = (AttributeGridView)this.findViewById(R.id.mode_grid_attributes);
        this.modeList.setId(View.NO_ID);
        this.leftView = this.findViewById(R.id.mode_grid_action_dim_left);
        this.leftView.setId(View.NO_ID);
        this.trashContainer = (DisableAwareFrameLayout)
                this.findViewById(R.id.mode_grid_action_trash_container);
        this.trashContainer.setId(View.NO_ID);
        this.trashButton = this.findViewById(R.id.mode_grid_action_drag_button);
        this.trashButton.setId(View.NO_ID);
        this.dragIcon = new ImageView(getContext());
        this.addView(this.dragIcon, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.leftView.setVisibility(View.INVISIBLE);
        this.trashContainer.setVisibility(View.INVISIBLE);
        this.dragIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Sees every touch before the children do. Each event updates touchPoint and the icon, and
     * ACTION_DOWN stops leftover animations, so a new touch completes a pending return. While the
     * grid is interacting, events are intercepted and go to onTouchEvent, and a release or cancel
     * ends the drag; otherwise the children handle the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        this.touchPoint.x = (int)event.getX();
        this.touchPoint.y = (int)event.getY();
        updateDragIcon();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelAnimations();
        }
        boolean res = false;
        if (this.modeList.isInteracting()) {
            res = true;
            if (isCancelOrUp(event)) {
                returnToStart();
            }
        }
        return res;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Re-places the icon after layout so it keeps its position relative to the last touch.
        updateDragIcon();
    }

    /**
     * Acts only while the grid is interacting. A release or cancel ends the drag; a move with an
     * icon present moves it, updates the trash selection and passes the position to the grid.
     * Other events return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        if (this.modeList.isInteracting()) {
            if (isCancelOrUp(event)) {
                returnToStart();
                res = true;
            } else if (dragIcon.getDrawable() != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                touchPoint.x = (int)event.getX();
                touchPoint.y = (int)event.getY();
                updateDragIcon();
                if (this.trashButton.isEnabled()) {
                    final Drawable drawable = dragIcon.getDrawable();
                    if (drawable != null) {
                        this.trashButton.getHitRect(hitRect);

                        // The trash is hit when the icon and the button's hit rectangle overlap on
                        // both axes. Example: an 80x60 icon and a 40x40 button centred at (300,
                        // 500) give limits of 60 and 50; an icon centre at (350, 460) gives
                        // distances of 50 and 40, so the trash is selected.
                        final int dx = Math.abs(dragPosition.x - hitRect.centerX());
                        final int dy = Math.abs(dragPosition.y - hitRect.centerY());
                        final int maxDx = (drawable.getIntrinsicWidth() + hitRect.width()) / 2;
                        final int maxDy = (drawable.getIntrinsicHeight() + hitRect.height()) / 2;
                        boolean onDeleteButton = false;
                        if (dx < maxDx && dy < maxDy) {
                            onDeleteButton = true;
                        }
                        // The selection and the accessibility announcement change only when the
                        // icon enters or leaves the trash, not on every move.
                        if (onDeleteButton != this.trashButton.isSelected()) {
                            this.trashButton.setSelected(onDeleteButton);
                            if (onDeleteButton) {
                                this.trashButton.announceForAccessibility(trashButton.getContentDescription());
                            }
                        }

                    }
                }
                // y is reduced by the action bar container's height before it reaches the grid.
                modeList.dragTo(dragPosition.x, dragPosition.y - actionBarContainer.getHeight());
                invalidate();
                res = true;
            }
        }
        return res;
    }
}
