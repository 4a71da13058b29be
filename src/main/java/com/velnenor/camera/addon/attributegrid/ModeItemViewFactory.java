/*
 * Used by ModeItemView.inflate: a tag named exactly with ModeItemView's fully qualified class name
 * gets a new ModeItemView, and any other tag returns null so the inflater creates it as usual.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

final class ModeItemViewFactory implements LayoutInflater.Factory {
    @Override
    public final View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        if (ModeItemView.class.getName().equals(name)) {
            return new ModeItemView(context, attrs);
        }
        return null;
    }
}
