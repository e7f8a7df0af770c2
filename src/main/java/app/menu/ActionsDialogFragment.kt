/*
 * Builds the in-game actions menu as a dialog fragment: it labels the buttons with localized text,
 * shows or hides each one from PrefGame flags, routes clicks to SDK actions and sets up a language
 * spinner. onViewCreated runs updateButtons, bindClickListeners and setupLanguageSpinner in that
 * order. All three use requireView, so they must only run once the view exists. A language pick
 * either applies at once through languageChangeAction, or first asks to restart the game,
 * depending on PrefGame.htmlGameUrl2. Analytics events mark when the menu opens and closes.
 */
package app.menu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import network.ApiService
import app.format.localizeText
import app.format.QuitConfirmAction
import app.format.QuitListener
import app.format.openUrlFromFragment
import tortafen.octomobsdk.ui.langselector.LangsSpinnerAdapter
import app.support2.RequestPoller
import app.support2.SupportRequestCallback
import base.BaseDialogFragment
import app.ui.DialogButtons
import app.ui.InfoDialog
import app.util.SupportUtils
import app.view.ViewUtils
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import java.util.Locale
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

internal class ActionsDialogFragment : BaseDialogFragment() {

    /**
     * Returns early while detached. With fewer than two languages the spinner is hidden. When
     * nobody is logged in the spinner is left as it is, with no adapter set here. Otherwise the
     * current language is preselected while no listener is attached, and the listener is attached
     * only after that.
     */
    fun setupLanguageSpinner() {
        if (context == null) return

        if (PrefGame.supportedLangs2.size < 2) {
            ViewUtils.hide(requireView().findViewById(R.id.spLangs))
            return
        } else if (PrefSession.loginState == LoginState.NONE) {
            return
        }
        requireView().findViewById<Spinner>(R.id.spLangs)?.adapter = LangsSpinnerAdapter(requireContext())
        requireView().findViewById<Spinner>(R.id.spLangs)?.onItemSelectedListener = null
        requireView().findViewById<Spinner>(R.id.spLangs)?.let { langSpinner ->
            val langAdapter = langSpinner.adapter as LangsSpinnerAdapter
            langSpinner.setSelection(
                langAdapter.items.indexOfFirst {
                    // The match ignores case, so a stored "EN" selects the item whose code is
                    // "en".
                    it.code.equals(PrefGame.currentLang2, true)
                },
                false
            )
        }
        requireView().findViewById<Spinner>(R.id.spLangs)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Reads the code of the tapped item and lowercases it with the default locale
                    // before storing it.
                    val langCode = (requireView().findViewById<Spinner>(R.id.spLangs)?.adapter as LangsSpinnerAdapter).items.let {
                        it[position].code.lowercase(Locale.getDefault())
                    }
                    // Without an HTML game URL the language is applied with no restart and no
                    // completion callback. With one, the user must first confirm a restart.
                    if (PrefGame.htmlGameUrl2.isNullOrBlank()) {
                        ApiService.request("https://core.") {
                            // languageChangeAction returns a suspend lambda on RequestScope, and
                            // it is invoked here with the request's own scope.
                            languageChangeAction(langCode, this@ActionsDialogFragment, null)(this)
                        }
                    } else {
                        try {
                            val ft = activity?.supportFragmentManager?.beginTransaction()
                            // The tag lookup keeps a single "Change lang" dialog, so repeated
                            // selections while it is open do not stack more dialogs.
                            if (activity?.supportFragmentManager?.findFragmentByTag("Change lang") == null) {
                                val d = InfoDialog.create(
                                    "",
                                    "In order to change languages, you need to restart the game. Restart now?".localizeText(),
                                    DialogButtons.YES_NO
                                )
                                d.onPositive = {
                                    d.dismiss()
                                    ApiService.request("https://core.") {
                                        // The restart runs as the onChanged callback, so it
                                        // happens after the language is stored and the game has
                                        // been notified.
                                        languageChangeAction(langCode, this@ActionsDialogFragment) { TortaFen.instance.restartActivity() }(this)
                                    }
                                }
                                // Declining leaves the stored language unchanged and hides the
                                // loading indicator.
                                d.onNegative = {
                                    d.dismiss()
                                    ViewUtils.hide(requireView().findViewById(R.id.pbLoading))
                                }
                                // Not cancelable, so the user must answer Yes or No.
                                d.cancelable = false
                                ft?.add(d, "Change lang")
                                ft?.commitAllowingStateLoss()
                                // Runs the commit at once, so the next findFragmentByTag check
                                // already sees this dialog.
                                activity?.supportFragmentManager?.executePendingTransactions()
                            }
                        } catch (e: IllegalStateException) {
                            // the dialog is not shown when the transaction cannot be committed
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }
    }

    /**
     * Also called by languageChangeAction after a language switch, so the labels are localized
     * again in the new language. PrefGame.bgColor must be a string Color.parseColor accepts, such
     * as "#RRGGBB", or parseColor throws IllegalArgumentException.
     */
    fun updateButtons() {
        requireView().findViewById<RelativeLayout>(R.id.rlRoot).background =
            ColorDrawable(Color.parseColor(PrefGame.bgColor))
        requireView().findViewById<TextView>(R.id.tvTitle).text = ""
        requireView().findViewById<Button>(R.id.btAuth).text =
            "Account login".localizeText()
        requireView().findViewById<Button>(R.id.btBuy).text =
            "Add funds".localizeText()
        requireView().findViewById<Button>(R.id.btCommunity).text =
            "Community".localizeText()
        requireView().findViewById<Button>(R.id.btExitGame).text =
            "Close the game".localizeText()
        requireView().findViewById<Button>(R.id.btServer).text =
            "Server selection".localizeText()
        requireView().findViewById<Button>(R.id.btSupport).text =
            "Support".localizeText()
        // Community is hidden when its URL is null or blank or its flag is off.
        ViewUtils.setHidden(
            requireView().findViewById<Button>(R.id.btCommunity),
            PrefGame.communityUrl.isNullOrBlank() ||
                    PrefGame.showBtCommunity.not()
        )
        // Support shows only when its flag is on and at least one of supportUrl or zendeskAppId is
        // non-blank. For example, a blank supportUrl with a Zendesk app id set still shows it.
        ViewUtils.setHidden(
            requireView().findViewById<Button>(R.id.btSupport),
            (
                    PrefGame.supportUrl.isNullOrBlank() &&
                            PrefSupport.zendeskAppId.isNullOrBlank()
                    ) ||
                    PrefGame.showBtSupport.not()
        )
        // The auth, buy, exit and server buttons follow only their own flags.
        ViewUtils.setVisible(
            requireView().findViewById<Button>(R.id.btAuth),
            PrefGame.showBtAuth
        )
        ViewUtils.setVisible(
            requireView().findViewById<Button>(R.id.btBuy),
            PrefGame.showBtBuy
        )
        ViewUtils.setVisible(
            requireView().findViewById<Button>(R.id.btExitGame),
            PrefGame.showBtExit
        )
        ViewUtils.setVisible(
            requireView().findViewById<Button>(R.id.btServer),
            PrefGame.showBtServer
        )
        // "gms".first() adds just 'g'. If publishType printed as "RELEASE", the label would read
        // "TortaFen 1.7.0-g-release".
        requireView().findViewById<TextView>(R.id.tvVersion).text = StringBuilder()
            .append("TortaFen 1.7.0")
            .append("-")
            .append("gms".first())
            .append('-')
            .append(PrefGame.publishType.toString().lowercase())
            .toString()
    }

    /**
     * Each button hands off to a private helper in the companion object.
     */
    fun bindClickListeners() {
        requireView().findViewById<Button>(R.id.btClose).setOnClickListener {
            onCloseClicked(it)
        }
        requireView().findViewById<Button>(R.id.btExitGame).setOnClickListener {
            onQuitClicked(it)
        }
        requireView().findViewById<Button>(R.id.btAuth).setOnClickListener {
            onAuthClicked(it)
        }
        requireView().findViewById<Button>(R.id.btServer).setOnClickListener {
            onServerClicked(it)
        }
        requireView().findViewById<Button>(R.id.btBuy).setOnClickListener {
            onBuyClicked(it)
        }
        requireView().findViewById<Button>(R.id.btCommunity).setOnClickListener {
            onCommunityClicked(it)
        }
        requireView().findViewById<Button>(R.id.btSupport).setOnClickListener {
            onSupportClicked(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the close event sent in onDestroy.
        sendAnalyticEvent("actions_menu_open", null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the dialog machinery adds the view itself.
        return inflater.inflate(R.layout.dialog_actions, container, false)
    }

    override fun onDestroy() {
        sendAnalyticEvent("actions_menu_close", null)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window lets the background that updateButtons sets on rlRoot be the only
        // visible backdrop.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        updateButtons()
        bindClickListeners()
        setupLanguageSpinner()
    }

    /**
     * Helpers that need the fragment (activity, closeDialog, requireContext) are extension
     * functions on it. The others call TortaFen.instance directly.
     */
    companion object {
        /**
         * If the fragment has no activity, the transaction is null and no dialog appears.
         */
        private fun ActionsDialogFragment.onQuitClicked(view: View) {
            val fragmentActivity = activity
            try {
                val d = InfoDialog.create(
                    "Quit game".localizeText(),
                    "Are you sure you want to quit the game?".localizeText(),
                    DialogButtons.YES_NO
                )
                // No runs QuitConfirmAction and Yes runs QuitListener, which receives the host
                // activity.
                d.onNegative = QuitConfirmAction
                d.onPositive = QuitListener(fragmentActivity)
                val ft = fragmentActivity?.supportFragmentManager?.beginTransaction()
                ft?.add(d, "Inform")
                ft?.commitAllowingStateLoss()
            } catch (e: IllegalStateException) {
                // the dialog is not shown when the transaction cannot be committed
            }
        }

        private fun ActionsDialogFragment.onCloseClicked(view: View) {
            closeDialog()
        }

        private fun onAuthClicked(view: View) {
            TortaFen.instance.auth.auth()
        }

        private fun onServerClicked(view: View) {
            TortaFen.instance.server.changeServer()
        }

        private fun onBuyClicked(view: View) {
            TortaFen.instance.pay.pay()
        }

        private fun ActionsDialogFragment.onCommunityClicked(view: View) {
            // The non-null assertion relies on updateButtons hiding this button whenever
            // communityUrl is null or blank.
            openUrlFromFragment(PrefGame.communityUrl!!)
        }

        private fun ActionsDialogFragment.onSupportClicked(view: View) {
            // Passes the tapped view along with the context to SupportUtils.
            SupportUtils.openSupportFromView(requireContext(), view)
        }
    }
}
