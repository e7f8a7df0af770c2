/*
 * Reads PrefGame.supportedLangs once, at construction, so later changes to the languages need a
 * new adapter.
 */
package tortafen.octomobsdk.ui.langselector

import android.content.Context
import android.widget.ArrayAdapter
import tortafen.octomobsdk.shared.PrefGame
import java.util.Locale

/**
 * The supported languages, sorted by code, each shown in its own language.
 */
class LangsSpinnerAdapter(context: Context) :
    ArrayAdapter<LangsSpinnerAdapter.Item>(context, android.R.layout.simple_spinner_item) {

    class Item(val code: String) {
        /**
         * The name is the language in its own locale, with the first letter titlecased by that
         * locale's rules; for example, code de gives Deutsch.
         */
        val name: String = Locale(code).let { l ->
            l.getDisplayLanguage(l).replaceFirstChar { it.titlecase(l) }
        }

        override fun toString(): String = name
    }

    /**
     * Sorted by code text, not by the shown name.
     */
    val items: List<Item> = PrefGame.supportedLangs.sorted().map { Item(it) }

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        addAll(items)
    }
}
