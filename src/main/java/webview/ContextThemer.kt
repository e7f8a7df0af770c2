/*
 * Picks the context a WebView is built with: a new configuration context made from the given one
 * on API 21 and 22, and the given context unchanged on all other levels.
 */
package webview

import android.content.Context
import android.content.res.Configuration
import android.os.Build

object ContextThemer {
    /**
     * On API 21-22 WebView crashes with an AppCompat-themed context, so it gets a plain
     * configuration context there.
     */
    fun themed(context: Context): Context =
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            context.createConfigurationContext(Configuration())
        } else {
            context
        }
}
