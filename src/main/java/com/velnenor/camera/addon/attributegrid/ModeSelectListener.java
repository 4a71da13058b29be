/*
 * Single-method callback that receives one mode entry.
 */
package com.velnenor.camera.addon.attributegrid;

import com.velnenor.camera.addon.attribute.ModeEntry;

public interface ModeSelectListener {

    void onSelectModeAttributes(final ModeEntry item);
}
