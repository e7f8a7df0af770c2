package app.menu

import app.requests.RequestScope
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame

// Stores the selected language, refreshes the menu and notifies the game.
internal fun languageChangeAction(
    lang: String,
    fragment: ActionsDialogFragment,
    onChanged: (() -> Unit)?
): suspend RequestScope.() -> Unit = {
    PrefGame.setCurrentLang2(lang)
    fragment.updateButtons()
    TortaFen.instance.tortaFenCallBack?.onLanguageChanged(PrefGame.currentLang2)
    onChanged?.invoke()
}
