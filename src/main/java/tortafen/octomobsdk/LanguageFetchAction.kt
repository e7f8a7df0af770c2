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
        val platform = PrefGame.platformName
        val packageName = PrefGame.packageName
        val lang = Locale.getDefault().toString()

        // On success the language prefs are applied and the first-launch flag cleared before onDone;
        // errors are just printed.
        api.getLanguage(platform, packageName, lang).callBack(AnalyticsResetLambda(onDone), PrintStackTraceLambda)
    }
}
