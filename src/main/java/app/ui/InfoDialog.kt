/*
 * AlertDialog fragment whose title, message and button set live in its arguments, so create is the
 * way to build it and a recreated fragment shows the same text. The callbacks are plain fields and
 * are not stored in the arguments, so after recreation they start as null.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.format.localizeText
import base.BaseDialogFragment

/**
 * Title, message and buttons. Positive runs onPositive, negative runs onNegative, then the dialog
 * closes; cancelling (back) runs onNegative.
 */
class InfoDialog : BaseDialogFragment() {

    var onPositive: (() -> Unit)? = null
    var onNegative: (() -> Unit)? = null

    /** isCancelable under the callers' name; the JVM name avoids DialogFragment.setCancelable. */
    var cancelable: Boolean
        @JvmName("getInfoCancelable") get() = isCancelable
        @JvmName("setInfoCancelable") set(value) {
            isCancelable = value
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was built without create.
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
        // A missing buttons argument falls back to OK; an unknown name makes valueOf throw.
        when (DialogButtons.valueOf(args.getString(ARG_BUTTONS) ?: DialogButtons.OK.name)) {
            DialogButtons.YES_NO -> builder
                .setPositiveButton("Yes".localizeText()) { _, _ -> positive() }
                .setNegativeButton("No".localizeText()) { _, _ -> negative() }
            DialogButtons.OK -> builder
                .setPositiveButton("OK".localizeText()) { _, _ -> positive() }
        }
        return builder.create()
    }

    private fun positive() {
        onPositive?.invoke()
        // Dismissing with state loss allowed keeps a click that comes after onSaveInstanceState
        // from throwing.
        dismissAllowingStateLoss()
    }

    private fun negative() {
        onNegative?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * Cancelling runs onNegative without a separate dismiss, since the cancel already closes the
     * dialog.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onNegative?.invoke()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_BUTTONS = "buttons"

        fun create(title: String, message: String, buttons: DialogButtons): InfoDialog =
            InfoDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_BUTTONS, buttons.name)
                }
            }
    }
}
