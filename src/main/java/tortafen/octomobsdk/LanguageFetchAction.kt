package tortafen.octomobsdk

import common.callBack
import java.util.Locale
import network.ApiService
import tortafen.octomobsdk.shared.PrefGame

/**
 * A function type, so it can be handed straight to ApiService.create.
 */
internal class LanguageFetchAction(private val onDone: (() -> Unit)?) : (ApiService) -> Unit {
    override fun invoke(api: ApiService) {
        val name = PrefGame.platformName
        val packageName = PrefGame.packageName
        val lang = Locale.getDefault().toString()
        val request = api.getLanguage(name, packageName, lang)

        // On success the language prefs are applied and the first-launch flag cleared before onDone;
        // errors are just printed.
        request.callBack(AnalyticsResetLambda(onDone), PrintStackTraceLambda)
    }
}
