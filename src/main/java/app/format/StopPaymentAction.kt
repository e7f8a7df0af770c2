/*
 * A callback that stops the running payment process, with one shared reusable instance.
 */
package app.format

import tortafen.octomobsdk.TortaFen

class StopPaymentAction : () -> Unit {
    override fun invoke() {
        TortaFen.instance.pay.stopProcess()
    }
    companion object{
        val instance = StopPaymentAction()
    }
}
