/*
 * A success callback that reports true to onResult and then closes the PayDialog.
 */
package app.format

import dialog.PayDialog

class PayCallbackAction(private val onResult:(Boolean) -> Unit, private val payDialog:PayDialog) : () -> Unit{
    override fun invoke() {
        onResult(true)
        payDialog.closeDialog()
    }
}
