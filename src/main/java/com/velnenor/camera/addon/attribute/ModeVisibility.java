/*
 * Visibility levels for capturing modes, each carrying a string key in a package-visible field.
 */
package com.velnenor.camera.addon.attribute;

public enum ModeVisibility
{
    Normal("visibility_normal"),
    Oneshot("visibility_oneshot"),
    Shortcut("visibility_shortcut");
    final String key;

    private ModeVisibility(final String key)
    {
        this.key = key;
    }
}
