/*
 * Callback that AttributeGridView fires with the entry of a long-pressed item, which then counts
 * as consumed.
 */
package com.velnenor.camera.addon.attributegrid;

import com.velnenor.camera.addon.attribute.ModeEntry;

interface OnAttributeLongClickListener
{
    void onAttributeLongClick(ModeEntry attribute);
}
