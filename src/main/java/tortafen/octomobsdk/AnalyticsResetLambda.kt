/*
 * Builds a suspend callback that applies the language preferences from a languages response,
 * clears the first-launch flag, then runs the optional completion.
 */
package tortafen.octomobsdk

import app.remote.config.LangsResponse
import tortafen.octomobsdk.shared.PrefAnalytics

internal fun AnalyticsResetLambda(onDone: (() -> Unit)?): suspend (LangsResponse) -> Unit =
    { langsResponse ->
        langsResponse.applyLanguagePrefs()
        PrefAnalytics.isFirstLaunchPref = false
        onDone?.invoke()
    }
