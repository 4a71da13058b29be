/*
 * Content URI of the capturing-modes table, made by appending "capturingmodes" to the provider
 * authority.
 */
package com.velnenor.camera.addon.provider;

import android.net.Uri;

public final class CameraProviderUris
{
    private static final Uri authorityUri = Uri.parse("content://com.velnenor.cameracommon.provider");
    public static final Uri capturingModesUri = Uri.withAppendedPath(authorityUri, "capturingmodes");
}
