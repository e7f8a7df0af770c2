/*
 * Base dialog whose logTag is the runtime class's simple name, so each subclass logs under its own
 * name. Closing a dialog that is not added does nothing.
 */
package base

import androidx.fragment.app.DialogFragment

/**
 * Base of the SDK's dialogs. closeDialog, close and dismissDialog are one operation: dismiss,
 * allowing state loss, when the fragment is added.
 */
open class BaseDialogFragment : DialogFragment() {

    val logTag: String get() = javaClass.simpleName

    fun closeDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    fun close() = closeDialog()

    fun dismissDialog() = closeDialog()
}
