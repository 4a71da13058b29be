/*
 * WebView client that keeps bundled asset pages inside the WebView and hands every other URL to an
 * external app through a view intent. It returns true in that case so the WebView does not load
 * the URL itself.
 */
package com.draratro.motionshot.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ExternalLinkClient extends WebViewClient {
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        if (url.startsWith("file:///android_asset/")) {
            return false; // (WebViewで表示)
        } else {
            Context context = webview.getContext();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true; // (WebView以外で表示)
        }
    }
    
}
