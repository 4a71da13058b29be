/*
 * Shows a scrollable grid of ModeEntry items that can be reordered by dragging and animated open
 * and closed. Only rows near the visible area get item views: layoutItems binds ItemHolders from a
 * reusable pool to list indexes, and each holder's ItemTransition drives its view's x, y and
 * alpha, which dispatchDraw applies every frame until all transitions finish. onMeasure works out
 * the columns and content height, repositions items when the size changes, and starts any open or
 * close that open() or close() requested. A drag runs startDrag, then dragTo for each move, then
 * endDrag, which reorders the list, then cancelDrag, which returns to idle; while dragging,
 * auto-scroll repeats every 25 ms.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ScrollView;

import com.velnenor.camera.addon.attribute.ModeEntry;
import com.draratro.motionshot.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AttributeGridView extends ScrollView implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = AttributeGridView.class.getSimpleName();
    private static final IndexComparator INDEX_COMPARATOR = new IndexComparator();
    /**
     * Entries in display order; endDrag reorders this list in place and both endDrag and
     * cancelDrag return this same list object.
     */
    private final List attributes = new ArrayList();
    /**
     * Pool of holders, one per child view ever created; a holder with index -1 is free for reuse
     * and its view is kept INVISIBLE.
     */
    private final List items = new ArrayList();
    private final int itemWidth;
    private final int itemHeight;
    private final int topPadding;
    private final int leftPadding;
    private final int verticalGap;
    /**
     * Leftover row width shared out per column; recomputed on every measure, so it can't be final
     * like the other sizes.
     */
    private int horizontalGap;
    /**
     * MIN_VALUE makes the first onMeasure, and the first after setAttributes, count as a size
     * change, so every item gets placed at once.
     */
    private int lastWidthSpec = Integer.MIN_VALUE;
    private int lastHeightSpec = Integer.MIN_VALUE;
    private Animation.AnimationListener animationListener;
    /**
     * Moves from REQUESTED_OPEN or REQUESTED_CLOSE (set by open or close) to RUNNING_OPEN or
     * RUNNING_CLOSE in onMeasure, then back to NO_ANIMATION once dispatchDraw or clearAnimations
     * finds every transition done.
     */
    private AnimationState animationState = AnimationState.NO_ANIMATION;
    private int columns;
    private int rows;
    /**
     * Cycles IDLE to DRAGGING in startDrag, DRAGGING to ENDING in endDrag, and ENDING to IDLE in
     * cancelDrag; each step is ignored from any other state.
     */
    private int dragState = DragState.IDLE;
    /**
     * Last drag position, written by startDrag and dragTo and read by getIndexAt and by
     * AutoScrollRunnable, which is why it is package-visible.
     */
    final Point dragPoint = new Point();
    private ContainerView container;
    private ModeEntry selectedAttribute;
    private ModeEntry draggedAttribute;
    private Handler handler = new Handler();
    private AutoScrollRunnable autoScrollRunnable;
    private final Rect hitRect = new Rect();
    private OnAttributeClickListener clickListener;
    private OnAttributeLongClickListener longClickListener;

    public AttributeGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // One item is inflated and measured with no constraints just to learn the cell size; every
        // slot uses this size, so all item views are taken to measure the same.
        ModeItemView itemView = ModeItemView.inflate(getContext());
        itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemWidth = itemView.getMeasuredWidth();
        itemHeight = itemView.getMeasuredHeight();
        topPadding = (int) getResources().getDimension(R.dimen.addon_grid_top_padding);
        leftPadding = (int) getResources().getDimension(R.dimen.addon_grid_gap);
        verticalGap = (int) getResources().getDimension(R.dimen.addon_grid_gap);
        container = new ContainerView(context);
        // The container starts at height 0; updateContentViewLayout sets its real height on every
        // measure.
        addView(container, ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    /**
     * Maps a point to a list index: the row comes from y plus the scroll offset with half a gap of
     * slack, the column from x, and the result is row * columns + column, clamped to the last
     * entry. With itemHeight 100, verticalGap 20 and topPadding 30, y 200 at scroll 0 gives (200 -
     * 30 + 10) / 120 = row 1. Returns -1 for a negative coordinate.
     */
    private int getIndexAt(Point position)
    {
        int index;

        int pointY;
        if (position.y < 0)
        {
            pointY = -1;
        }
        else
        {
            pointY = position.y + getScrollY();
            if (pointY < 0)
            {
                pointY = -1;
            }
            else if (pointY < cellHeight() - verticalGap / 2 + topPadding)
            {
                pointY = 0;
            }
            else
            {
                pointY = (pointY - topPadding + verticalGap / 2) / cellHeight();
            }
        }

        int pointX;
        if (position.x < 0)
        {
            pointX = -1;
        }
        else
        {
            // With leftPadding 16 and cellWidth 266, x 540 gives (540 + 8) / 266 = column 2.
            pointX = (position.x + leftPadding / 2) / cellWidth();
        }

        if (pointY >= 0 && pointX >= 0)
        {
            index = pointX + pointY * columns;
            // Pointing past the last item resolves to the last item; on an empty list lastIndex is
            // -1, so the result is -1.
            int lastIndex = attributes.size() - 1;
            if (lastIndex < index)
            {
                index = lastIndex;
            }
        }
        else
        {
            index = -1;
        }
        return index;
    }

    /**
     * Linear scan of the pool; returns -1 when no holder owns the view, and also when the owning
     * holder has been freed, since its index is then -1.
     */
    private int indexOfView(View view)
    {
        Iterator iterator = this.items.iterator();
        int result;

        ItemHolder holder;
        do
        {
            if (!iterator.hasNext())
            {
                result = -1;
                return result;
            }

            holder = (ItemHolder) iterator.next();
        }
        while (holder.view != view);

        result = holder.index;
        return result;
    }

    /**
     * Sizes the grid for the given width. Example: width 1080, leftPadding 16, itemWidth 200 gives
     * columns = 1064 / 216 = 4 and a remainder of 200, so horizontalGap = 200 / 4 = 50; 10 entries
     * then need ceil(10 / 4) = 3 rows.
     */
    private void updateContentViewLayout(int widthMeasureSpec)
    {
        this.columns = (MeasureSpec.getSize(widthMeasureSpec) - this.leftPadding) / (this.leftPadding + this.itemWidth);
        this.columns = Math.max(this.columns, 1);
        this.rows = (int) Math.ceil((double) this.attributes.size() / (double) this.columns);
        int contentHeight = this.topPadding + this.cellHeight() * this.rows;
        // The height is written straight into the existing LayoutParams; onMeasure calls this
        // before super.onMeasure so the same pass uses it.
        this.container.getLayoutParams().height = contentHeight;
        Iterator iterator = this.items.iterator();

        // Existing views get the new gap here; views inflated later get it in layoutItems.
        this.horizontalGap = (MeasureSpec.getSize(widthMeasureSpec) - this.leftPadding) % (this.leftPadding + this.itemWidth) / this.columns;
        while (iterator.hasNext())
        {
            ItemHolder holder = (ItemHolder) iterator.next();
            ((ModeItemView) holder.view).setWidthOffset(this.horizontalGap);
        }

    }

    private void relayout(boolean animate)
    {
        this.layoutItems(animate, false);
    }

    /**
     * Binds holders to the entries in and near the visible rows, positions them, and hides holders
     * that are left unbound. animateMovement moves items that are already bound, and forceMove
     * makes them jump rather than glide. Does nothing when the list is empty.
     */
    private void layoutItems(boolean animateMovement, boolean forceMove)
    {
        int index;
        if (!this.attributes.isEmpty())
        {
            hideUnused:
            {
                boolean requireSort = false;
                // scrollTopOffset already sits one cell plus topPadding above the scroll position,
                // so one extra row above the screen stays bound; with scrollY 400, cellHeight 120,
                // topPadding 30 and 4 columns this is (250 / 120) * 4 = 8.
                int firstChildIndex = this.scrollTopOffset() / this.cellHeight() * this.columns;
                firstChildIndex = Math.min(this.attributes.size() - 1, firstChildIndex);
                int rowHeight = this.cellHeight();
                // Covers the visible height plus one more row; with offset 250, height 600, row
                // 120 and 4 columns this is (970 / 120) * 4 + 3 = 35, then it is clamped to the
                // last entry.
                int lastChildIndex = (this.scrollTopOffset() + this.getMeasuredHeight() + rowHeight) / rowHeight * this.columns + (this.columns - 1);
                lastChildIndex = Math.min(this.attributes.size() - 1, lastChildIndex);
                Iterator iterator = this.items.iterator();

                ItemHolder holder;
                // Release holders whose item is off screen or no longer matches the list
                while (iterator.hasNext())
                {
                    holder = (ItemHolder) iterator.next();
                    index = holder.index;
                    // Comparing entries with equals also frees holders whose index is still in
                    // range but whose entry moved, for example after setAttributes or endDrag.
                    if (firstChildIndex > index || index > lastChildIndex || !((ModeEntry) this.attributes.get(index)).equals(holder.attribute))
                    {
                        holder.index = -1;
                    }
                }

                for (index = firstChildIndex; index <= lastChildIndex; ++index)
                {
                    boolean rebound = false;
                    boolean newItem = false;
                    holder = this.itemAt(index);
                    ModeItemView itemView;
                    // Lookup order: the holder already on this index, else any free holder (index
                    // -1), else a new one.
                    if (holder == null && (holder = this.itemAt(-1)) == null)
                    {
                        holder = new ItemHolder();
                        newItem = true;
                    }

                    // Only a holder that was just claimed is rebound to the entry, and it is
                    // flagged so the pool gets re-sorted.
                    if (holder.index == -1)
                    {
                        requireSort = true;
                        rebound = true;
                        holder.index = index;
                        holder.attribute = (ModeEntry) this.attributes.get(index);
                        if (holder.view == null)
                        {
                            itemView = ModeItemView.inflate(this.getContext());
                            itemView.setWidthOffset(this.horizontalGap);
                        }
                        else
                        {
                            itemView = (ModeItemView) holder.view;
                        }

                        itemView.bind((ModeEntry) this.attributes.get(index));
                        holder.view = itemView;
                        holder.view.setVisibility(View.VISIBLE);
                    }

                    // A new holder's view joins the container and gets the click handlers exactly
                    // once; reused holders keep theirs.
                    if (newItem)
                    {
                        this.items.add(holder);
                        this.container.addView(holder.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.view.setOnClickListener(this);
                        holder.view.setOnLongClickListener(this);
                    }

                    // Slots are shifted by adjustIndexForDrag, so while dragging the other items
                    // open a gap at the drop target. A rebound or forced item first jumps to its
                    // slot; otherwise animateTo glides it from where it is now.
                    if (animateMovement || rebound)
                    {
                        int position = this.adjustIndexForDrag(index);
                        int x = this.columnX(position);
                        int y = this.rowY(position);
                        if (rebound || forceMove)
                        {
                            holder.view.setX(x);
                            holder.view.setY(y);
                            holder.transition.setTargets(x, y, 1.0F);
                        }

                        holder.transition.animateTo(x, y, 1.0F);
                        if (!holder.transition.isAllFinished())
                        {
                            // Keeps frames coming so dispatchDraw can apply the running
                            // transition.
                            this.invalidate();
                        }
                    }

                    // Uses equals here, while setSelectedAttribute compares by reference before it
                    // relayouts.
                    if (holder.attribute.equals(this.selectedAttribute))
                    {
                        holder.view.setSelected(true);
                    }
                    else
                    {
                        holder.view.setSelected(false);
                    }
                }

                if (requireSort)
                {
                    // Keeps the pool ordered by index, with free holders first, since
                    // animateOpenPositions and animateClosePositions stagger their delays in list
                    // order.
                    Collections.sort(this.items, INDEX_COMPARATOR);
                }

                iterator = this.items.iterator();

                while (true)
                {
                    if (!iterator.hasNext())
                    {
                        break hideUnused;
                    }

                    holder = (ItemHolder) iterator.next();
                    if (holder.index == -1)
                    {
                        // Free holders stay in the container but hidden, ready for reuse.
                        holder.view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Left edge of a slot: with 4 columns and cellWidth 266, index 6 gives 2 * 266 + 16 = 548.
     */
    private int columnX(int index)
    {
        return index % this.columns * this.cellWidth() + this.leftPadding;
    }

    private int rowY(int index)
    {
        // Top edge of a slot: with 4 columns, itemHeight 100, verticalGap 20 and topPadding 30,
        // index 6 gives 1 * 120 + 30 = 150.
        return index / this.columns * (this.itemHeight + this.verticalGap) + this.topPadding;
    }

    private View viewOf(ModeEntry attribute)
    {
        View view = null;
        ItemHolder holder = this.itemAt(this.indexOfAttribute(attribute));
        if (holder != null)
        {
            view = holder.view;
        }

        return view;
    }

    private int indexOfAttribute(ModeEntry attribute)
    {
        return this.attributes.indexOf(attribute);
    }

    private ItemHolder itemAt(int index)
    {
        Iterator itemHolderIterator = this.items.iterator();
        ItemHolder holder;
        do
        {
            if (!itemHolderIterator.hasNext())
            {
                holder = null;
                return holder;
            }

            holder = (ItemHolder) itemHolderIterator.next();
        }
        while (holder.index != index);

        return holder;
    }

    /**
     * Gives the slot an index shows at while dragging: the dragged item takes the target slot, and
     * the items between dragged index d and target t move one step toward the gap. With d 2 and t
     * 5, indexes 3, 4 and 5 show at 2, 3 and 4; with d 5 and t 2, indexes 2, 3 and 4 show at 3, 4
     * and 5. Other indexes, and every index when not dragging, stay as they are.
     */
    private int adjustIndexForDrag(int index)
    {
        int adjustedIndex;
        if (this.dragState == DragState.DRAGGING)
        {
            int draggedIndex = this.attributes.indexOf(this.draggedAttribute);
            if (draggedIndex != -1)
            {
                int targetIndex = this.getIndexAt(this.dragPoint);
                if (targetIndex == -1)
                {
                    // A point outside the grid counts as dropping at the end.
                    targetIndex = this.attributes.size() - 1;
                }

                if (index == draggedIndex)
                {
                    index = targetIndex;
                }
                else if (targetIndex != draggedIndex && (index >= targetIndex || index >= draggedIndex))
                {
                    if (index > targetIndex || draggedIndex >= index)
                    {
                        if (targetIndex <= index && index < draggedIndex)
                        {
                            ++index;
                        }
                        else if (targetIndex > index || draggedIndex >= index)
                        {
                            adjustedIndex = -1;
                            return adjustedIndex;
                        }
                    }
                    else
                    {
                        --index;
                    }
                }
            }
        }

        adjustedIndex = index;
        return adjustedIndex;
    }

    /**
     * Starts the opening animation: each item begins one view height below its slot at alpha 0 and
     * rises into place, with each holder in the pool starting 15 ms after the one before.
     */
    private void animateOpenPositions()
    {
        int delay = 0;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext())
        {
            ItemHolder holder = (ItemHolder) iterator.next();
            int adjustedIndex = this.adjustIndexForDrag(holder.index);
            int cx = this.columnX(adjustedIndex);
            int openCy = this.rowY(adjustedIndex);
            int closedCy = this.getMeasuredHeight() + openCy;
            holder.transition.setTargets(cx, closedCy, 0.0F);
            holder.transition.applyTo(holder.view);
            holder.transition.setAllDelays(delay);
            holder.transition.animateTo(cx, openCy, 1.0F);
            delay += 15;
        }

    }

    /**
     * Reverse of the opening: items drop one view height and fade out, with delays counting down
     * from size * 15, so with 4 holders they are 60, 45, 30 and 15 ms and later items leave first.
     */
    private void animateClosePositions()
    {
        int delay = this.items.size() * 15;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext())
        {
            ItemHolder holder = (ItemHolder) iterator.next();
            int adjustedIndex = this.adjustIndexForDrag(holder.index);
            int cx = this.columnX(adjustedIndex);
            int openCy = this.rowY(adjustedIndex);
            int closedCy = this.getMeasuredHeight() + openCy;
            holder.transition.setTargets(cx, openCy, 1.0F);
            holder.transition.applyTo(holder.view);
            holder.transition.setAllDelays(delay);
            holder.transition.animateTo(cx, closedCy, 0.0F);
            delay -= 15;
        }

    }

    private int cellHeight()
    {
        return this.itemHeight + this.verticalGap;
    }

    private int cellWidth()
    {
        return this.itemWidth + this.horizontalGap + this.leftPadding;
    }

    /**
     * Scroll position less one cell and topPadding, never below 0; layoutItems starts binding from
     * here.
     */
    private int scrollTopOffset()
    {
        return Math.max(this.getScrollY() - (this.cellHeight() + this.topPadding), 0);
    }

    private boolean isAnimating()
    {
        return this.animationState == AnimationState.RUNNING_OPEN || this.animationState == AnimationState.RUNNING_CLOSE;
    }

    private View draggedView()
    {
        return this.viewOf(this.draggedAttribute);
    }

    /**
     * Posts the auto-scroll step every 25 ms while dragging; each run calls back here, so the loop
     * stops on the first call after the drag leaves DRAGGING.
     */
    final void scheduleAutoScroll()
    {
        if (this.dragState == DragState.DRAGGING)
        {
            if (this.autoScrollRunnable == null)
            {
                this.autoScrollRunnable = new AutoScrollRunnable(this, this);
            }

            this.handler.postDelayed(this.autoScrollRunnable, 25L);
        }
        else
        {
            this.autoScrollRunnable = null;
        }

    }

    /**
     * Jumps every transition to its end values and applies them at once, then ends a running open
     * or close by calling its listener once with null.
     */
    final void clearAnimations()
    {
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext())
        {
            ItemHolder holder = (ItemHolder) iterator.next();
            holder.transition.finishAll();
            holder.transition.setAllDelays(0);
            holder.transition.applyTo(holder.view);
        }

        if (this.isAnimating())
        {
            if (this.animationListener != null)
            {
                this.animationListener.onAnimationEnd(null);
                this.animationListener = null;
            }

            this.animationState = AnimationState.NO_ANIMATION;
        }

    }

    /**
     * Moves the drag point and glides the other items around the new gap; the dragged item's view
     * is hidden again afterwards because relayout can rebind it as VISIBLE.
     */
    final void dragTo(int windowX, int windowY)
    {
        if (this.dragState == DragState.DRAGGING)
        {
            this.dragPoint.x = windowX;
            this.dragPoint.y = windowY;
            this.relayout(true);
            View draggedView = this.viewOf(this.draggedAttribute);
            if (draggedView != null)
            {
                draggedView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Ends any drag first (endDrag then cancelDrag) and stores the listener; the close animation
     * itself starts in the next onMeasure, which requestLayout triggers.
     */
    final void close(Animation.AnimationListener listener)
    {
        if (this.isInteracting())
        {
            this.endDrag();
            this.cancelDrag();
        }

        this.animationListener = listener;
        this.animationState = AnimationState.REQUESTED_CLOSE;
        this.container.requestLayout();
    }

    final void setOnAttributeClickListener(OnAttributeClickListener onAttributeClickListener)
    {
        this.clickListener = onAttributeClickListener;
    }

    final void setOnAttributeLongClickListener(OnAttributeLongClickListener onAttributeLongClickListener)
    {
        this.longClickListener = onAttributeLongClickListener;
    }

    /**
     * Compared by reference; layoutItems with no movement only refreshes each bound view's
     * selected state.
     */
    final void setSelectedAttribute(ModeEntry attribute)
    {
        if (this.selectedAttribute != attribute)
        {
            this.selectedAttribute = attribute;
            this.layoutItems(false, false);
        }

    }

    /**
     * Copies the entries (null clears the grid) and resets lastWidthSpec, so the next onMeasure
     * treats the size as changed and places every item at once.
     */
    final void setAttributes(List list)
    {
        this.attributes.clear();
        if (list != null)
        {
            this.attributes.addAll(list);
        }

        this.lastWidthSpec = Integer.MIN_VALUE;
        this.container.requestLayout();
    }

    /**
     * Ends any drag, scrolls to the top, and requests the opening animation, which onMeasure
     * starts.
     */
    final void open()
    {
        if (this.isInteracting())
        {
            this.endDrag();
            this.cancelDrag();
        }

        this.scrollTo(this.getScrollX(), 0);
        this.animationState = AnimationState.REQUESTED_OPEN;
        this.container.requestLayout();
    }

    /**
     * Only from IDLE. The entry must currently have a bound view, since draggedView() is used
     * without a null check.
     */
    final void startDrag(ModeEntry attribute)
    {
        if (this.dragState == DragState.IDLE)
        {
            this.dragState = DragState.DRAGGING;
            this.scheduleAutoScroll();
            this.draggedAttribute = attribute;
            View draggedView = this.draggedView();
            draggedView.setVisibility(View.INVISIBLE);
            draggedView.getHitRect(this.hitRect);
            // The drag point starts at the centre of the dragged view, offset by this view's left
            // and top and by the scroll position.
            this.dragPoint.x = this.getLeft() + this.hitRect.centerX() - this.getScrollX();
            this.dragPoint.y = this.getTop() + this.hitRect.centerY() - this.getScrollY();
        }

    }

    final boolean isInteracting()
    {
        return this.dragState != DragState.IDLE;
    }

    /**
     * Leaves DRAGGING for ENDING, moves the dragged entry to the slot under the drag point, and
     * animates items to their new places. Returns the reordered list itself, or null when no drag
     * was running.
     */
    final List endDrag()
    {
        List result;
        if (this.dragState != DragState.DRAGGING)
        {
            result = null;
        }
        else
        {
            this.dragState = DragState.ENDING;
            int draggedIndex = this.attributes.indexOf(this.draggedAttribute);
            if (draggedIndex != -1)
            {
                int targetIndex = this.getIndexAt(this.dragPoint);
                if (targetIndex != draggedIndex && targetIndex != -1)
                {
                    // Remove then insert leaves the entry at targetIndex: dragging B in [A, B, C,
                    // D] to 3 gives [A, C, D] and then [A, C, D, B].
                    this.attributes.remove(draggedIndex);
                    this.attributes.add(targetIndex, this.draggedAttribute);
                }
            }

            this.layoutItems(true, false);
            View draggedView = this.draggedView();
            if (draggedView != null)
            {
                // The view stays hidden and pressed until cancelDrag shows it again.
                draggedView.setVisibility(View.INVISIBLE);
                draggedView.setPressed(true);
            }

            result = this.attributes;
        }

        return result;
    }

    /**
     * Copies every holder's current transition values onto its view each frame and invalidates
     * while any is unfinished. Once all are done, a running open or close ends and its listener is
     * called once with null.
     */
    protected void dispatchDraw(Canvas canvas)
    {
        boolean shouldRunLoop = false;

        ItemHolder holder;
        for (Iterator it = this.items.iterator(); it.hasNext(); holder.transition.applyTo(holder.view))
        {
            holder = (ItemHolder) it.next();
            if (!holder.transition.isAllFinished())
            {
                shouldRunLoop = true;
            }
        }

        if (shouldRunLoop)
        {
            this.invalidate();
        }
        else if (this.isAnimating())
        {
            if (this.animationListener != null)
            {
                this.animationListener.onAnimationEnd(null);
                this.animationListener = null;
            }

            this.animationState = AnimationState.NO_ANIMATION;
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Only from ENDING: returns to IDLE, shows the dragged view again unpressed, and returns the
     * list; otherwise returns null.
     */
    final List cancelDrag()
    {
        List result = null;
        if (this.dragState == DragState.ENDING)
        {
            this.dragState = DragState.IDLE;
            View draggedView = this.draggedView();
            if (draggedView != null)
            {
                draggedView.setVisibility(View.VISIBLE);
                draggedView.setPressed(false);
            }

            this.draggedAttribute = null;
            result = this.attributes;
        }

        return result;
    }

    final ModeEntry getDraggedAttribute()
    {
        return this.draggedAttribute;
    }

    /**
     * Slot where the dragged item would land, in the container's coordinates, using the same drag
     * offset as the layout.
     */
    final Point getDropPoint()
    {
        Point point = new Point();
        int position = this.adjustIndexForDrag(this.indexOfAttribute(this.draggedAttribute));
        point.x = this.columnX(position);
        point.y = this.rowY(position);
        return point;
    }

    /**
     * Copies the dragged view's drawing into a new bitmap; needs a bound dragged view.
     */
    final Bitmap captureDraggedBitmap()
    {
        View draggedView = this.draggedView();
        draggedView.setDrawingCacheEnabled(true);
        draggedView.buildDrawingCache();
        // The cache is copied before destroyDrawingCache releases it, so the returned bitmap
        // outlives the cache.
        Bitmap bitmap = Bitmap.createBitmap(draggedView.getDrawingCache());
        draggedView.setDrawingCacheEnabled(false);
        draggedView.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Measures the container with its own layout height, but never shorter than this view's height
     * spec, keeping the mode, so a short grid still fills the viewport.
     */
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
    {
        ViewGroup.MarginLayoutParams childLayoutParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + childLayoutParams.leftMargin + childLayoutParams.rightMargin + widthUsed, childLayoutParams.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + childLayoutParams.topMargin + childLayoutParams.bottomMargin + heightUsed, childLayoutParams.height);
        if (MeasureSpec.getSize(childHeightMeasureSpec) < MeasureSpec.getSize(parentHeightMeasureSpec)) {
            int mode = MeasureSpec.getMode(childHeightMeasureSpec);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), mode);
        }
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /** The entry shown by this view, or null when no holder has it or the list has no such index. */
    private ModeEntry entryOfView(View view) {
        int index = indexOfView(view);
        return index < 0 || index >= attributes.size() ? null : (ModeEntry) attributes.get(index);
    }

    public void onClick(View view) {
        ModeEntry entry = entryOfView(view);
        if (clickListener != null && entry != null)
            clickListener.onAttributeClick(entry);
    }

    /**
     * Consumes the long click only when a listener received an entry.
     */
    public boolean onLongClick(View view)
    {
        boolean result = false;
        ModeEntry entry = entryOfView(view);
        if (longClickListener != null && entry != null) {
            longClickListener.onAttributeLongClick(entry);
            result = true;
        }
        return result;
    }

    /**
     * Measures in this order: grid size first so the container height is set, then the normal
     * ScrollView measure, then item placement, then the start of any requested open or close
     * animation.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        this.updateContentViewLayout(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int initialCount = this.container.getChildCount();
        boolean layoutChanged = widthMeasureSpec != this.lastWidthSpec || heightMeasureSpec != this.lastHeightSpec;
        if (layoutChanged) {
            // A changed spec makes every item jump to its new slot instead of gliding.
            this.layoutItems(true, true);
        }

        this.lastWidthSpec = widthMeasureSpec;
        this.lastHeightSpec = heightMeasureSpec;
        // layoutItems may have added views; measuring again gives them a size in this same pass.
        if(container.getChildCount() != initialCount) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // A requested open or close is started here, after the items have their slots, and
        // postInvalidate lets dispatchDraw run its frames.
        switch(animationState) {
            case REQUESTED_OPEN:
                animationState = AnimationState.RUNNING_OPEN;
                animateOpenPositions();
                postInvalidate();
                break;
            case REQUESTED_CLOSE:
                animationState = AnimationState.RUNNING_CLOSE;
                animateClosePositions();
                postInvalidate();
                break;
            default:
                // no op
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling rebinds the items entering the near-visible range, without moving items
        // already placed.
        this.layoutItems(false, false);
    }


}
