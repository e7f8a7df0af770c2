/*
 * Passes the chosen server id to the dialog's serverListener, then closes the dialog.
 */
package ui

class ServerSelectionListener(private val owner: ServerDialogFragment) : (Int) -> Unit {
    override fun invoke(serverId: Int) {
        owner.serverListener(serverId)
        owner.close()
    }
}
