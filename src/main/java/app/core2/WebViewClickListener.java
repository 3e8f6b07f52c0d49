/*
 * Handles two clicks on CommWebViewActivity: kind 0 hands the current page to another app through
 * a VIEW intent, and any other kind reloads the activity's configured URL through
 * loadUrlIfAllowed.
 */
package app.core2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelnetec.talnenia.ui.CommWebViewActivity;

public final class WebViewClickListener implements View.OnClickListener {
    public final int kind;
    public final CommWebViewActivity activity;

    public WebViewClickListener(CommWebViewActivity commWebViewActivity, int kind) {
        this.kind = kind;
        this.activity = commWebViewActivity;
    }

    @Override
    public final void onClick(View view) {
        CommWebViewActivity commWebViewActivity = this.activity;
        switch (this.kind) {
            case 0:
                String url = commWebViewActivity.getWebView().getUrl();
                // WebView.getUrl returns null before any page has loaded, so the activity's
                // configured URL is used instead.
                if (url == null) {
                    url = commWebViewActivity.getUrl();
                }
                try {
                    commWebViewActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app handles this URI; stay on the current page.
                }
                return;
            default:
                // The configured URL is loaded here, not the page the WebView currently shows.
                commWebViewActivity.loadUrlIfAllowed(commWebViewActivity.getUrl());
                return;
        }
    }
}
