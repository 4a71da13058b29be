/*
 * Receives an export's outcome: a content URI with its mime type on success, or a result code
 * otherwise.
 */
package com.draratro.motionshot.edit;

import android.net.Uri;

public interface SaveResultListener {
    void onResult(int resultCode);

    void onSaved(Uri uri, String mimeType);
}
