/*
 * Test of whether an object stands for a given package name and mode name.
 */
package com.velnenor.camera.addon.provider;

public interface ModeMatcher
{
    boolean matches(String packageName, String modeName);
}
