/*
 * Base of a login module. ModuleRegistry sets listener before calling startLogin and keeps the
 * module until a newer module of the same provider replaces it; at that point the old module's
 * disposables are cleared. Subclasses override onActivityResult to read their own result.
 */
package app.common

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.login.LoginResultItem
import io.reactivex.disposables.CompositeDisposable

/**
 * A login module: startLogin opens the provider's sign-in, and the activity result ends it with one
 * call to listener.
 */
abstract class ActivityResultModule(val activity: FragmentActivity) {

    fun interface Listener {
        fun onResult(item: LoginResultItem?, error: Exception?)
    }

    var listener: Listener? = null

    val disposables = CompositeDisposable()

    abstract fun startLogin()

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
