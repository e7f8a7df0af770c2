/*
 * Button actions for the error and quit dialogs. QuitListener does nothing when it is built with a
 * null activity.
 */
package app.format

import androidx.fragment.app.FragmentActivity

// The error dialog's buttons only close it.
typealias ErrorOkCallback = EmptyAction
typealias ErrorDismissCallback = EmptyAction

/**
 * "No" in the quit dialog keeps the game.
 */
object QuitConfirmAction : () -> Unit {
    override fun invoke() {
    }
}

/**
 * "Yes" in the quit dialog closes the game.
 */
class QuitListener(private val activity: FragmentActivity?) : () -> Unit {
    override fun invoke() {
        // finishAffinity closes this activity and those below it in the same task.
        activity?.finishAffinity()
    }
}
