/*
 * Reads the item at position from the spinner's LangsSpinnerAdapter, so the spinner must use that
 * adapter or the cast throws. The code is written to PrefGame before updateUi runs, and an empty
 * selection changes nothing.
 */
package app.auth

import android.view.View
import android.widget.AdapterView
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.ui.langselector.LangsSpinnerAdapter

/**
 * Stores the chosen language and redraws the dialog in it.
 */
class LangSelectedListener(private val dialog: LoginDialog) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        PrefGame.setCurrentLang2((parent.adapter as LangsSpinnerAdapter).items[position].code)
        dialog.updateUi()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
