/*
 * localesSince is kept as text meant for dateFormat, which formats and parses in GMT with US
 * English day and month names.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The texts JSON (key -> translation per language) and when it was saved.
 */
object PrefLocales : KotprefModel() {
    var localesJson: String? by nullableStringPref()
    var localesSince: String? by nullableStringPref()
    var packName: String by stringPref("sdk")

    /**
     * SimpleDateFormat keeps state while it works, so this shared instance must not be used from
     * two threads at once.
     */
    val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
}
