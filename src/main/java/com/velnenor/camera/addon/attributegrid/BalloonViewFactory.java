/*
 * Builds this package's four custom views by their fully qualified class names during inflation,
 * and returns null for any other name so LayoutInflater creates that view itself.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

final class BalloonViewFactory
        implements LayoutInflater.Factory
{
    public final View onCreateView(String name, Context context, AttributeSet attrs)
    {
        View view = null;
        if (BalloonLayout.class.getName().equals(name))
        {
            view = new BalloonLayout(context, attrs);
        }
        else if (AttributeGridView.class.getName().equals(name))
        {
            view = new AttributeGridView(context, attrs);
        }
        else if (ModeDragLayout.class.getName().equals(name))
        {
            view = new ModeDragLayout(context, attrs);
        }
        else if (DisableAwareFrameLayout.class.getName().equals(name))
        {
            view = new DisableAwareFrameLayout(context, attrs);
        }

        return view;
    }
}
