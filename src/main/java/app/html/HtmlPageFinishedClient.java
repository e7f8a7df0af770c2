/*
 * Page-finished handler tied to an HTMLGameActivity that currently only applies the base
 * WebViewClient behavior.
 */
package app.html;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.ui.html.HTMLGameActivity;

public final class HtmlPageFinishedClient extends WebViewClient {
    public final HTMLGameActivity activity;

    public HtmlPageFinishedClient(HTMLGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
