/*
 * Callbacks for a drag session in ModeDragLayout: the drag start, a drop onto the trash, or a drop
 * elsewhere with the grid's resulting order.
 */
package com.velnenor.camera.addon.attributegrid;

import com.velnenor.camera.addon.attribute.ModeEntry;

import java.util.List;

public interface OrderCustomizationListener {

    void onStartOrderCustomization(final ModeEntry item);

    void onDropToTrashBox(final ModeEntry item);

    void onFhinishOrderCustomization(final List list);
}
