/*
 * Forwards a WebView's page-load completion to the callback held by its owning HtmlDialogFragment.
 */
package app.html;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.TortaFen;

/**
 * Notifies TortaFenHTMLCallBack on page load completion.
 */
public final class CallbackPageFinishedClient extends WebViewClient {
    public final HtmlDialogFragment owner;

    public CallbackPageFinishedClient(HtmlDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The owner's callback is read on each event and may be null, in which case the event is
        // dropped.
        TortaFen.TortaFenHTMLCallBack cb = owner.callback;
        if (cb != null) {
            cb.onPageFinished(url);
        }
    }
}
