/*
 * Opens the app's image grid screen from the recording screen as a view action.
 */
package com.draratro.motionshot.record;

import android.content.Intent;
import android.view.View;

import com.draratro.motionshot.gallery.ImageGridActivity;

final class OpenGalleryListener implements View.OnClickListener {

    private RecordActivity activity;

    OpenGalleryListener(RecordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The mode extra carries the string video to the grid activity along with the view action.
        intent.putExtra("mode", "video");
        activity.startActivity(intent);
    }
}
