package app.format

import dialogs.PayDialog

class PayCallbackAction(private val onResult:(Boolean) -> Unit, private val payDialog:PayDialog) : () -> Unit{
    override fun invoke() {
        onResult(true)
        payDialog.closeDialog()
    }
}
