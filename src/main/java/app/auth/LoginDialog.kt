/*
 * Shows a full-screen dialog for logging in with e-mail and password, creating an account,
 * continuing as a guest or using a social sign-in button, or, when a session exists, showing the
 * account and a log-out button. The computed mode decides which of these layouts updateUi draws.
 * Clicks either change mode and redraw, or pass work to the Auth object or ApiService.
 * onViewCreated must run first: it obtains Auth, installs a callback that hides the progress bar
 * and closes the dialog on a non-null result, draws the UI and only then binds listeners.
 * onDestroyView removes that callback again.
 */
package app.auth

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import base.BaseDialogFragment
import app.format.localizeText
import app.format.openUrl
import app.format.openUrlFromFragment
import common.callBack
import exception.AuthException
import exception.BillingException
import kotlinx.android.synthetic.main.dialog_reg_login.*
import app.login.LoginProvider
import app.common.ModuleRegistry
import network.ApiService
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.ui.langselector.LangsSpinnerAdapter
import api.request.RegisterRequest
import util.ValidationPatterns
import util.hide
import util.setGone
import util.setVisible
import util.show

class LoginDialog : BaseDialogFragment() {

    // A chosen registration is kept; otherwise the session's login state decides the mode.
    var mode: AuthMode = AuthMode.LOGIN
        get() = when {
            // Worked case: a logged-in session (neither GUEST nor NONE) with a stored LOGIN reads
            // as LOGOUT, so assigning LOGIN only drops a pending registration.
            field == AuthMode.REGISTER -> AuthMode.REGISTER
            PrefSession.loginState == LoginState.GUEST -> {
                AuthMode.LOGIN
            }
            PrefSession.loginState == LoginState.NONE -> {
                AuthMode.LOGIN
            }
            PrefSession.loginState != LoginState.GUEST &&
                PrefSession.loginState != LoginState.NONE -> {
                AuthMode.LOGOUT
            }
            else -> AuthMode.LOGIN
        }

    /**
     * Recomputes every visibility and localized text from mode and the Pref flags, so each mode
     * change has to be followed by a call to this method.
     */
    fun updateUi() {
        spLangs?.setVisible(mode == AuthMode.LOGIN || mode == AuthMode.REGISTER)

        btFb.setVisible(PrefUI.fbEnabled)
        btGoogle.setVisible(PrefUI.googleEnabled)
        btGooglePlay.setVisible(PrefUI.googlePlayEnabled)
        btVK.setVisible(PrefUI.vkEnabled)
        btHuawei.setVisible(PrefUI.huaweiEnabled)

        // Disabled social buttons are removed from glSocials as well as hidden, and a later call
        // does not put a removed button back even if its flag turns on.
        var enabledSocialCount = 0
        if (PrefUI.fbEnabled) enabledSocialCount++
        else glSocials?.removeView(btFb)

        if (PrefUI.googleEnabled) enabledSocialCount++
        else glSocials?.removeView(btGoogle)

        if (PrefUI.googlePlayEnabled) enabledSocialCount++
        else glSocials?.removeView(btGooglePlay)

        if (PrefUI.vkEnabled) enabledSocialCount++
        else glSocials?.removeView(btVK)

        // Two enabled buttons show the spacer, while none or all four counted buttons hide it.
        if (enabledSocialCount in 1..3) {
            llSpacer?.visibility = View.VISIBLE
        } else {
            llSpacer?.visibility = View.GONE
        }

        tvTitle.text = "Account login".localizeText()
        etEmail.hint = "Enter e-mail".localizeText()
        etPass.hint = "Enter password".localizeText()
        btLogOut.text = "Log out".localizeText()
        btLogin.text = "Log in".localizeText()
        btRegister.text = "Create account".localizeText()
        btGuest.text = "Sign in as a guest".localizeText()
        btGuest.paintFlags = btGuest.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvForgotPassword.text = "Forgot your password?".localizeText()
        tvForgotPassword.paintFlags = tvForgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        etPassConfirm.hint = "Confirm password".localizeText()
        btHaveAcc.text = "Already have an account?".localizeText()
        tvAuthBySocial.text = "Log in with".localizeText()
        btCreateAcc.text = "Create account".localizeText()
        val agreeText = "${"By continuing, you accept".localizeText()} ${"the Privacy Policy and End-User License Agreement".localizeText()}"
        // The span starts where the localized policy phrase begins in the joined string: a
        // 25-character first part plus the space puts the start at index 26, and the span runs to
        // the end.
        tvAgree.text = SpannableString(agreeText).apply {
            // only the policy part is underlined
            setSpan(
                UnderlineSpan(),
                agreeText.indexOf("the Privacy Policy and End-User License Agreement".localizeText()),
                agreeText.length,
                0
            )
        }

        // LOGIN and REGISTER use the full form and LOGOUT the short account view. In REGISTER the
        // confirm field, create button and back link replace the login and register buttons.
        llFull.setVisible(mode == AuthMode.LOGIN || mode == AuthMode.REGISTER)
        llShort.setVisible(mode == AuthMode.LOGOUT)
        etPassConfirm.setVisible(mode == AuthMode.REGISTER)
        btLogin.setGone(mode == AuthMode.REGISTER)
        btCreateAcc.setVisible(mode == AuthMode.REGISTER)
        btRegister.setVisible(mode == AuthMode.LOGIN)
        btHaveAcc.setVisible(mode == AuthMode.REGISTER)
        // Hiding the link when the restore URL is null or blank is what onForgotPasswordClick
        // relies on for its non-null assertion.
        tvForgotPassword.setGone(PrefGame.passwordRestoreUrl.isNullOrBlank())
        // The guest button is gone once the session is already a guest session.
        btGuest.setGone(PrefSession.loginState == LoginState.GUEST)

        tvAccount.text = "Account".localizeText() + ": ${PrefSession.login}"
        tvAccount.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        tvLoggedBy.text = "${"Logged in by:".localizeText()} ${PrefUser.loggedBy}"
        tvVersion.text = "TortaFen 1.7.0-${"gms".first()}-${PrefGame.publishType.toString().lowercase()}"
        tvAuthSignIn.text = when (mode) {
            AuthMode.REGISTER -> "or register with your e-mail".localizeText()
            else -> "or use your e-mail".localizeText()
        }

        // onPrivacyClick also checks the URL for null, so the text is both hidden and guarded.
        tvAgree.setGone(PrefGame.agreementUrl.isNullOrBlank())
    }

    /**
     * Sends the typed password and e-mail with the force flag, plus platform name and game bundle.
     * Success goes through SignInSuccess and failure through SignInFailure, both built with this
     * dialog. Nothing in this method hides the progress bar again. The login button passes force =
     * false.
     */
    fun signIn(force: Boolean) {
        pb.show()
        ApiService.create("https://auth.") {
            it.signIn(
                    PrefGame.platformName,
                    RegisterRequest(
                        etPass.text.toString(),
                        etEmail.text.toString(),
                        force
                    ),
                    PrefGame.gameBundle
            ).callBack({ SignInSuccess(this, null)(it) }, SignInFailure(this))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // An Auth assigned before the view is built is kept; otherwise the shared instance is
        // taken.
        if (!::auth.isInitialized) {
            auth = TortaFen.instance.auth
        }

        // Any result hides the progress bar, but only a non-null one closes the dialog, so a null
        // result leaves it open.
        auth.callBack = {
            pb?.visibility = View.GONE
            it?.let { dismissDialog() }
        }
        // The UI is drawn before listeners are bound, and the language listener is attached last
        // of all.
        updateUi()
        bindListeners()
        // With fewer than two supported languages there is nothing to choose, so the selector is
        // hidden.
        if (PrefGame.supportedLangs.size < 2) {
            spLangs.hide()
        } else {
            spLangs?.adapter = LangsSpinnerAdapter(requireContext())
            // The listener is cleared while the current language is preselected, so this
            // programmatic selection does not reach LangSelectedListener. It is attached again
            // right after. The language code is matched case-insensitively.
            spLangs?.onItemSelectedListener = null
            spLangs?.setSelection(
                (spLangs?.adapter as LangsSpinnerAdapter)
                    .items
                    .indexOfFirst { it.code.equals(PrefGame.currentLang, true) },
                false
            )
            spLangs?.onItemSelectedListener = LangSelectedListener(this)
        }
    }

    private fun onCloseClick(v: View) {
        dismissDialog()
    }

    private fun onFbClick(v: View) {
        // Each social handler shows the progress bar and leaves hiding it to the auth callback set
        // in onViewCreated.
        pb.show()
        auth.authFb()
    }

    private fun onVkClick(v: View) {
        pb.show()
        auth.authVk()
    }

    private fun onGoogleClick(v: View) {
        pb.show()
        auth.authGoogle()
    }

    private fun onGooglePlayClick(v: View) {
        pb.show()
        auth.authGooglePlay()
    }

    private fun onHuaweiClick(v: View) {
        pb.show()
        // A missing Huawei configuration is logged and reported as a user-auth failure instead of
        // propagating out of the click.
        try {
            ModuleRegistry.register(LoginProvider.HUAWEI)
        } catch (e: AuthException) {
            Log.e("TortaFen.Auth", "Huawei auth is not configured!")
            TortaFen.instance.onUserAuthFailure(BillingException("Huawei auth is not configured!"))
        }
    }

    private fun onRegisterClick(v: View) {
        // REGISTER persists because the getter keeps it; updateUi then swaps in the registration
        // controls.
        mode = AuthMode.REGISTER
        updateUi()
    }

    private fun onCreateAccountClick(v: View) {
        pb.show()
        // CreateAccountCallback receives this dialog and builds the call on the created service.
        ApiService.create("https://auth.", CreateAccountCallback(this))
    }

    private fun onLoginClick(v: View) {
        signIn(false)
    }

    private fun onLogOutClick(v: View) {
        // The dialog closes at once without waiting for the auth callback.
        auth.logOut()
        dismissDialog()
    }

    private fun onGuestClick(v: View) {
        auth.signInAsGuest()
        dismissDialog()
    }

    /**
     * Returning true for every event consumes it, so the click listener runs only through
     * performClick on ACTION_UP. The text turns white on press and returns to the action colour on
     * release. Below API 23 the colour changes are skipped because getColor with a theme argument
     * needs that level.
     */
    private fun onGuestTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return true
                btGuest.setTextColor(resources.getColor(R.color.colorWhite, null))
            }
            MotionEvent.ACTION_UP   -> {
                v.performClick()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return true
                btGuest.setTextColor(resources.getColor(R.color.colorTextAction, null))
            }
            else -> {}
        }
        return true
    }

    private fun onForgotPasswordClick(v: View) {
        openUrlFromFragment(PrefGame.passwordRestoreUrl!!)//Will never be null due to visibility of the button.
    }

    /**
     * Gives the forgot-password link the same press feedback and click delivery as onGuestTouch.
     */
    private fun onForgotPasswordTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return true
                tvForgotPassword.setTextColor(resources.getColor(R.color.colorWhite, null))
            }
            MotionEvent.ACTION_UP   -> {
                v.performClick()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return true
                tvForgotPassword.setTextColor(resources.getColor(R.color.colorTextAction, null))
            }
            else -> {}
        }
        return true
    }

    private fun onHaveAccountClick(v: View) {
        // Storing LOGIN lets the getter fall back to the session state, so a logged-in session
        // would show LOGOUT here.
        mode = AuthMode.LOGIN
        updateUi()
    }

    /**
     * Gives the back-to-login link the same press feedback and click delivery as onGuestTouch.
     */
    private fun onHaveAccountTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return true
                btHaveAcc.setTextColor(resources.getColor(R.color.colorWhite, null))
            }
            MotionEvent.ACTION_UP   -> {
                v.performClick()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return true
                btHaveAcc.setTextColor(resources.getColor(R.color.colorTextAction, null))
            }
            else -> {}
        }
        return true
    }

    private fun onCopyAccountClick(v: View) {
        // Copies the session login under the localized "Account" label, then confirms with a toast
        // and a log line.
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Account".localizeText(), PrefSession.login.toString()))
        Toast.makeText(requireActivity(), "Copied", Toast.LENGTH_SHORT).show()
        Log.i(logTag, "Copied ${PrefSession.login}")
    }

    private fun onPrivacyClick(v: View) {
        // Opens the agreement URL only when it is set; a null value does nothing.
        PrefGame.agreementUrl?.let {
            context?.openUrl(it)
        }
    }

    //region ui bindings
    private fun bindListeners() {
        // Called once from onViewCreated after updateUi. Touch listeners on btGuest,
        // tvForgotPassword and btHaveAcc sit above their click listeners and trigger those clicks
        // themselves.
        btClose.setOnClickListener(::onCloseClick)
        btFb.setOnClickListener(::onFbClick)
        btVK.setOnClickListener(::onVkClick)
        btGoogle.setOnClickListener(::onGoogleClick)
        btGooglePlay.setOnClickListener(::onGooglePlayClick)
        btHuawei.setOnClickListener(::onHuaweiClick)

        btRegister
            .setOnClickListener(::onRegisterClick)
        btCreateAcc
            .setOnClickListener(::onCreateAccountClick)
        btLogin.setOnClickListener(::onLoginClick)
        btLogOut.setOnClickListener(::onLogOutClick)
        btGuest.setOnTouchListener(::onGuestTouch)
        btGuest.setOnClickListener(::onGuestClick)

        tvForgotPassword.setOnClickListener(::onForgotPasswordClick)
        tvForgotPassword.setOnTouchListener(::onForgotPasswordTouch)

        btHaveAcc.setOnClickListener(::onHaveAccountClick)
        btHaveAcc.setOnTouchListener(::onHaveAccountTouch)

        tvAccount.setOnClickListener(::onCopyAccountClick)

        // The field gets the valid style while its text matches EMAIL_PATTERN. Below API 23 the
        // style is never changed.
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                if (ValidationPatterns.EMAIL_PATTERN.matcher(s).matches()) {
                    etEmail.background = resources.getDrawable(R.drawable.et_valid_bg, null)
                    etEmail.setTextColor(resources.getColor(R.color.etValidText, null))
                } else {
                    etEmail.background = resources.getDrawable(R.drawable.et_bg, null)
                    etEmail.setTextColor(resources.getColor(R.color.colorBlack, null))
                }
            }
        })
        etPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                if (isPasswordValid(s)) {
                    etPass.background = resources.getDrawable(R.drawable.et_valid_bg, null)
                    etPass.setTextColor(resources.getColor(R.color.etValidText, null))
                } else {
                    etPass.background = resources.getDrawable(R.drawable.et_bg, null)
                    etPass.setTextColor(resources.getColor(R.color.colorBlack, null))
                }
            }
        })
        // The field is styled valid only when the confirmation passes isPasswordValid and equals
        // etPass. The check runs only when this field changes, so later edits to etPass leave its
        // style as it was.
        etPassConfirm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                if (isPasswordValid(s) && s.toString() == etPass.text.toString()) {
                    etPassConfirm.background = resources.getDrawable(R.drawable.et_valid_bg, null)
                    etPassConfirm.setTextColor(resources.getColor(R.color.etValidText, null))
                } else {
                    etPassConfirm.background = resources.getDrawable(R.drawable.et_bg, null)
                    etPassConfirm.setTextColor(resources.getColor(R.color.colorBlack, null))
                }
            }
        })

        tvAgree.setOnClickListener(::onPrivacyClick)
    }
    //endregion

    private fun isPasswordValid(text: CharSequence?): Boolean {
        // Elvis binds tighter than >=, so null counts as length 0 and fails. A 5-character entry
        // fails before the pattern is tried, while 6 or more characters must also match
        // PASSWORD_PATTERN.
        return text?.length ?: 0 >= 6 && ValidationPatterns.PASSWORD_PATTERN.matcher(text).matches()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The SDK's Auth outlives this dialog, so its callback must not keep the dialog.
        if (::auth.isInitialized) auth.callBack = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_reg_login, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // let the dialog take focus and show the soft keyboard
        dialog.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style is set in onCreate so it applies when the dialog is created later.
        setStyle(STYLE_NORMAL, R.style.FullScreenBaseDialog)
    }

    companion object {}

    /**
     * Assigned in onViewCreated unless set earlier. onDestroyView checks isInitialized, so tearing
     * down a view before assignment does not throw.
     */
    lateinit var auth: Auth
}
