/*
 * Hands the saved URI back to the caller. It sets RESULT_OK on the sports edit activity with an
 * intent that carries the URI as its data, then finishes the activity.
 */
package com.draratro.motionshot.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

final class ReturnUriRunnable implements Runnable {
    private SaveResultHandler owner;
    private Uri uri;

    ReturnUriRunnable(SaveResultHandler saveResultHandler, Uri uri) {
        this.owner = saveResultHandler;
        this.uri = uri;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setData(this.uri);
        this.owner.owner.activity.setResult(Activity.RESULT_OK, intent);
        this.owner.owner.activity.finish();
    }
}
