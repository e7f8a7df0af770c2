/*
 * A cancel callback that closes the PayDialog and then stops the running payment process.
 */
package app.format

import dialog.PayDialog
import tortafen.octomobsdk.TortaFen

class PayStopOnCancel(private val payDialog: PayDialog) : () -> Unit{
    override fun invoke() {
        payDialog.closeDialog()
        TortaFen.instance.pay.stopProcess()
    }

}
