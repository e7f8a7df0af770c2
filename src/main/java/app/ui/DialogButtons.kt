/*
 * Which buttons InfoDialog shows; its arguments store the name of the chosen value.
 */
package app.ui

/**
 * Button sets of InfoDialog.
 */
enum class DialogButtons {
    YES_NO,
    OK
}
