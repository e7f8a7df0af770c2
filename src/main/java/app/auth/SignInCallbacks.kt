/*
 * Callbacks for LoginDialog's e-mail form. CreateAccountCallback sends the password and e-mail to
 * createAccount and routes the answer to SignInSuccess or SignInFailure. Success stores the
 * session and moves the dialog to AuthMode.LOGIN. Failure hides the progress bar, then either asks
 * whether to sign in again with force or reports the error to the SDK.
 */
package app.auth

import api.request.RegisterRequest
import app.dialog.showLoginWarning
import app.login.LoginResultItem
import common.callBack
import errors.ApiException2
import kotlinx.android.synthetic.main.dialog_reg_login.etEmail
import kotlinx.android.synthetic.main.dialog_reg_login.etPass
import kotlinx.android.synthetic.main.dialog_reg_login.pb
import network.ApiService
import tortafen.common.network.ApiError
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import util.hide

/**
 * An e-mail sign-in or new account: the session is saved, game data fetched, and the dialog
 * switches to its logout panel. item is what auth.callBack gets.
 */
class SignInSuccess(private val dialog: LoginDialog, private val item: LoginResultItem?) : (AuthResponse) -> Unit {
    override fun invoke(response: AuthResponse) {
        // The session and login state are stored before game data is fetched and before the
        // callback runs.
        response.saveToPrefs()
        PrefSession.loginState = LoginState.EMAIL
        dialog.auth.fetchGameData()
        dialog.mode = AuthMode.LOGIN
        // The view is null while the dialog is not shown, and updateUi is skipped then.
        if (dialog.view != null) dialog.updateUi()
        dialog.auth.callBack?.invoke(item)
    }
}

/**
 * A merge conflict asks before signing in again with force; other errors are reported.
 */
class SignInFailure(private val dialog: LoginDialog) : (ApiException2) -> Unit {
    override fun invoke(error: ApiException2) {
        dialog.pb.hide()
        if (error.code == ApiError.USER_MERGE_CONFLICT_CODE) {
            // Only a yes repeats the sign-in, with force set to true; a no leaves the dialog as it
            // is.
            dialog.requireActivity().showLoginWarning { yes -> if (yes) dialog.signIn(true) }
        } else {
            TortaFen.instance.onUserAuthFailure(error)
        }
    }
}

class CreateAccountCallback(private val dialog: LoginDialog) : (ApiService) -> Unit {
    override fun invoke(api: ApiService) {
        // A new account passes no result item, so auth.callBack receives null.
        api.createAccount(
            PrefGame.platformName,
            RegisterRequest(dialog.etPass.text.toString(), dialog.etEmail.text.toString()),
            PrefGame.gameBundle
        ).callBack({ SignInSuccess(dialog, null)(it) }, SignInFailure(dialog))
    }
}
