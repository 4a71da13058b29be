package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the item views of AttributeGridView. Each item is placed by setX and setY.
 */
final class ContainerView extends FrameLayout
{
    ContainerView(final Context context)
    {
        super(context);
    }
}
