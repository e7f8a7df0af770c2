package app.webview;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.SupportUtils;

/**
 * Reacts to an Enter key release that neither the page nor the
 * WebView handled.
 */
public final class EnterKeyWebViewClient extends WebViewClient {

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        // Only key-up counts, so one Enter press opens support once, not twice.
        boolean isKeyUp = event != null && event.getAction() == KeyEvent.ACTION_UP;
        if (!isKeyUp) return;

        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) return;

        // Without a view or context there is nothing to open support from.
        if (view == null) return;
        Context ctx = view.getContext();
        if (ctx == null) return;
        SupportUtils.openSupportFromView(ctx, view);
    }
}
