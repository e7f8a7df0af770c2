/*
 * Fragment extension properties that find the views of the registration and login layout by id.
 * They are looked up again on every access, except for four social buttons, which are cached. Most
 * of them use requireView, which throws IllegalStateException when the fragment has no view. The
 * nullable ones use view and return null instead.
 */
package kotlinx.android.synthetic.main.dialog_reg_login

import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import tortafen.octomobsdk.R

// View accessors for layout dialog_reg_login, in place of the Kotlin Android Extensions plugin.
// The ids the code reaches with ?. are nullable: the auth callback can run after the view is gone.

// Kept in the view's tags like the plugin's view cache: updateUi drops disabled ones from the grid.
private fun Fragment.socialButton(id: Int): Button = requireView().let { root ->
    root.getTag(id) as Button? ?: root.findViewById<Button>(id).also { root.setTag(id, it) }
}

/**
 * These four go through socialButton. The button found first is stored as a tag on the root under
 * its own id, so it can still be reached after it is removed from the layout, when findViewById
 * would no longer find it.
 */
val Fragment.btFb: Button get() = socialButton(R.id.btFb)
val Fragment.btGoogle: Button get() = socialButton(R.id.btGoogle)
val Fragment.btGooglePlay: Button get() = socialButton(R.id.btGooglePlay)
val Fragment.btVK: Button get() = socialButton(R.id.btVK)
/**
 * This one is not cached, so it is looked up on every access.
 */
val Fragment.btHuawei: Button get() = requireView().findViewById(R.id.btHuawei)
/**
 * glSocials and llSpacer return null once the fragment's view is gone, instead of throwing.
 */
val Fragment.glSocials: GridLayout? get() = view?.findViewById(R.id.glSocials)
val Fragment.llSpacer: LinearLayout? get() = view?.findViewById(R.id.llSpacer)
/**
 * From here on, each getter throws IllegalStateException if it is read after the view is
 * destroyed.
 */
val Fragment.tvTitle: TextView get() = requireView().findViewById(R.id.tvTitle)
val Fragment.etEmail: EditText get() = requireView().findViewById(R.id.etEmail)
val Fragment.etPass: EditText get() = requireView().findViewById(R.id.etPass)
val Fragment.etPassConfirm: EditText get() = requireView().findViewById(R.id.etPassConfirm)
val Fragment.btLogOut: Button get() = requireView().findViewById(R.id.btLogOut)
val Fragment.btLogin: Button get() = requireView().findViewById(R.id.btLogin)
val Fragment.btRegister: Button get() = requireView().findViewById(R.id.btRegister)
val Fragment.btGuest: Button get() = requireView().findViewById(R.id.btGuest)
val Fragment.tvForgotPassword: TextView get() = requireView().findViewById(R.id.tvForgotPassword)
val Fragment.btHaveAcc: Button get() = requireView().findViewById(R.id.btHaveAcc)
val Fragment.tvAuthBySocial: TextView get() = requireView().findViewById(R.id.tvAuthBySocial)
val Fragment.btCreateAcc: Button get() = requireView().findViewById(R.id.btCreateAcc)
val Fragment.tvAgree: TextView get() = requireView().findViewById(R.id.tvAgree)
val Fragment.llFull: LinearLayout get() = requireView().findViewById(R.id.llFull)
val Fragment.llShort: LinearLayout get() = requireView().findViewById(R.id.llShort)
val Fragment.tvAccount: TextView get() = requireView().findViewById(R.id.tvAccount)
val Fragment.tvLoggedBy: TextView get() = requireView().findViewById(R.id.tvLoggedBy)
val Fragment.tvVersion: TextView get() = requireView().findViewById(R.id.tvVersion)
val Fragment.tvAuthSignIn: TextView get() = requireView().findViewById(R.id.tvAuthSignIn)
/**
 * spLangs and pb are nullable for the same reason as glSocials.
 */
val Fragment.spLangs: Spinner? get() = view?.findViewById(R.id.spLangs)
val Fragment.pb: ProgressBar? get() = view?.findViewById(R.id.pb)
val Fragment.btClose: Button get() = requireView().findViewById(R.id.btClose)
