/*
 * Relays a WebView's loading progress to the owning HtmlDialogFragment's callback, and also
 * reports a page-finished event once progress reaches 100.
 */
package app.html;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.TortaFen;

/**
 * Notifies TortaFenHTMLCallBack on progress change.
 */
public final class CallbackProgressClient extends WebChromeClient {
    public final HtmlDialogFragment owner;

    public CallbackProgressClient(HtmlDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        TortaFen.TortaFenHTMLCallBack cb = owner.callback;
        if (cb != null) {
            cb.onProgressChanged(newProgress);
        }
        // Full progress also counts as the page being finished.
        if (newProgress == 100) {
            TortaFen.TortaFenHTMLCallBack cb2 = owner.callback;
            if (cb2 != null) {
                // The URL comes from the view rather than the event, so it is null when no view is
                // supplied; the callback may get two finish events per page.
                cb2.onPageFinished(view != null ? view.getUrl() : null);
            }
        }
    }
}
