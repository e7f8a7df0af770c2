/*
 * Each method delegates to the matching util extension; hide accepts a null view, the others do
 * not.
 */
package app.view

import android.view.View
import util.hide
import util.setGone
import util.setVisible

/**
 * Object form of util's visibility helpers.
 */
object ViewUtils {
    fun hide(view: View?) = view.hide()

    fun setHidden(view: View, hidden: Boolean) = view.setGone(hidden)

    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)
}
