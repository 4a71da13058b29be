/*
 * Receives each newly loaded list of enabled mode entries, delivered on the main looper's thread.
 */
package com.velnenor.camera.addon.attribute;

import java.util.List;

public interface ModeGroupListener {

    void onModeGroupDataChanged(final List groups);
}
