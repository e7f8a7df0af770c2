/*
 * Builds a suspend callback that saves a locales response as JSON with a timestamp, then runs the
 * given completion and every queued completion before clearing localesBusy.
 */
package tortafen.octomobsdk

import com.google.gson.Gson
import java.util.Date
import tortafen.octomobsdk.shared.PrefLocales

internal fun TortaFen.LocalesSaveLambda(onDone: (() -> Unit)?): suspend (Map<String, Any>) -> Unit =
    { response ->
        PrefLocales.localesJson = Gson().toJson(response)

        val fmt = PrefLocales.dateFormat.format(Date())
        PrefLocales.localesSince = "$fmt${if (fmt.contains("GMT")) "" else " GMT"}"

        onDone?.invoke()
        localesOnDones.forEach { it?.invoke() }
        localesOnDones.clear()

        localesBusy = false
    }
