/*
 * Links one grid slot's list index, its entry, its reusable view and the transition that moves
 * that view. Index -1 marks a free holder; toString reads the entry and the view, so it needs a
 * holder that has been bound at least once.
 */
package com.velnenor.camera.addon.attributegrid;

import android.view.View;

import com.velnenor.camera.addon.attribute.ModeEntry;

final class ItemHolder
{
    public int index = -1;
    public ModeEntry attribute;
    public final ItemTransition transition = new ItemTransition();
    public View view = null;

    public final String toString()
    {
        StringBuilder builder = (new StringBuilder()).append("[index=").append(this.index).append(", mode name=").append(this.attribute.getName()).append(", transition=").append(this.transition).append(", view={v=").append(this.view.getVisibility()).append(", alpha=");
        float value = this.view.getAlpha();
        builder = builder.append(value).append(", ");
        value = this.view.getX();
        builder = builder.append(value).append(" x ");
        value = this.view.getY();
        builder = builder.append(value).append("]");
        return builder.toString();
    }
}
