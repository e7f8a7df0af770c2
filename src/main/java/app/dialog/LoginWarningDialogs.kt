package app.dialog

import androidx.fragment.app.FragmentActivity
import app.format.localizeText
import app.ui.DialogButtons
import app.ui.InfoDialog

/**
 * onAnswer receives true when Yes is pressed and false for No. If the transaction cannot be
 * committed, it is never called.
 */
fun FragmentActivity.showLoginWarning(onAnswer: (Boolean) -> Unit) {
    try {
        val d = InfoDialog.create(
            "", "You're trying to log into account with progress. This will cause lose access to the guest account, which may also have progress. Are you sure?".localizeText(),
            DialogButtons.YES_NO
        )
        d.onPositive = {
            onAnswer(true)
        }
        d.onNegative = {
            onAnswer(false)
        }
        val ft = supportFragmentManager.beginTransaction()
        ft.add(d, "Inform")
        ft.commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
        // the warning is not shown when the transaction cannot be committed
    }
}
