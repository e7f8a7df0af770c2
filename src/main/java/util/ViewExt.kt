/*
 * Switches a view only between GONE and VISIBLE; none of these helpers use INVISIBLE.
 */
package util

import android.view.View

// Visibility helpers. The receiver is nullable so a view that is already gone is skipped.

fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.setGone(gone: Boolean) {
    this?.visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * Delegates to setGone with the flag inverted, so setVisible(false) gives GONE.
 */
fun View?.setVisible(visible: Boolean) {
    setGone(!visible)
}
