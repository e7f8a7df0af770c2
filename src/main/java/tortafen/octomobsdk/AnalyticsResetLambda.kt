package tortafen.octomobsdk

import app.remote.config.LanguagesResponse
import tortafen.octomobsdk.shared.PrefAnalytics

/**
 * First-launch flag is cleared only after language prefs apply; onDone runs last.
 */
private fun AnalyticsResetLambda(onDone: (() -> Unit)?): suspend (LanguagesResponse) -> Unit =
    { resetSession ->
        resetSession.applyLanguagePrefs()
        PrefAnalytics.isFirstLaunchPref = false
        onDone?.invoke()
    }
