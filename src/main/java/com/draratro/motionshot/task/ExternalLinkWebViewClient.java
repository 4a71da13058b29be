/*
 * WebView client that keeps the app's own pages inside the WebView and hands every other link to
 * an external viewer.
 */
package com.draratro.motionshot.task;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.motionshot.Util.AppUtils;

public final class ExternalLinkWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView aView, String url) {
        // Links outside the app's own pages open in an external viewer
        if (!url.startsWith(AppUtils.serverUrl(aView.getContext(), "http://app-info.example/motionshot"))) {
            aView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true tells the WebView the load is handled here, so it stays on the
            // current page. The false below lets it load the URL itself.
            return true;
        }
        return false;
    }
}
