/*
 * Selector lifecycle: Closed and Opened alternate, and Released is final.
 */
package com.velnenor.camera.addon.attribute;

enum ModeState
{
    Closed,
    Opened,
    Released;
}
