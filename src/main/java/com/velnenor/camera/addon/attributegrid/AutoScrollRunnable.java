/*
 * Repeated auto-scroll step during a drag in AttributeGridView: scrolls 50 px up when the drag
 * point is in the top tenth of the scroll view's height, 50 px down when in the bottom tenth, and
 * not at all otherwise, then asks the owner to reschedule it.
 */
package com.velnenor.camera.addon.attributegrid;

import android.widget.ScrollView;

final class AutoScrollRunnable implements Runnable
{
    private AttributeGridView owner;
    private ScrollView scrollView;

    public AutoScrollRunnable(AttributeGridView owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        // With a height of 1000 the margin is 100, so y below 100 scrolls up and y above 900
        // scrolls down.
        int marginSpace = this.scrollView.getHeight() / 10;
        int offset = 0;
        if (this.owner.dragPoint.y < marginSpace)
        {
            offset = -50;
        }
        else if (this.scrollView.getHeight() - marginSpace < this.owner.dragPoint.y)
        {
            offset = 50;
        }

        this.scrollView.scrollBy(0, offset);

        // The owner only reposts while still dragging, which ends the loop.
        this.owner.scheduleAutoScroll();
    }
}
