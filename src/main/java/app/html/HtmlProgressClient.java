package app.html;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.ui.html.HTMLGameActivity;

/**
 * Progress handler tied to an HTMLGameActivity that currently only applies the base
 * WebChromeClient behavior.
 */
public final class HtmlProgressClient extends WebChromeClient {
    public final HTMLGameActivity activity;

    public HtmlProgressClient(HTMLGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
