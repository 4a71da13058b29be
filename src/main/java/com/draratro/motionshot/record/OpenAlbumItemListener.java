/*
 * Handles a tap on the album thumbnail in the recording screen by sending a view intent with the
 * album item's URI and MIME type, so another app opens the item.
 */
package com.draratro.motionshot.record;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the album item in an external viewer, disabling the thumbnail while it is opened.
 */
final class OpenAlbumItemListener implements View.OnClickListener {

    private RecordActivity activity;

    OpenAlbumItemListener(RecordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The thumbnail layout's enabled state acts as a guard: it is switched off before the
        // launch, so repeat taps do nothing while it stays disabled.
        if (activity.mAlbumThumbLayout.isEnabled()) {
            activity.mAlbumThumbLayout.setEnabled(false);
            Uri uri = activity.mAlbumUri;
            String mimeType = activity.mAlbumMimeType;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(uri, mimeType);
            activity.startActivity(intent);
        }
    }
}
