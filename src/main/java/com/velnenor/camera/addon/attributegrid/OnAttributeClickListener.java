/*
 * Callback that AttributeGridView fires with the entry of a tapped item.
 */
package com.velnenor.camera.addon.attributegrid;

import com.velnenor.camera.addon.attribute.ModeEntry;

interface OnAttributeClickListener
{
    void onAttributeClick(ModeEntry attribute);
}
