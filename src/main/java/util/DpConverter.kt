/*
 * Rounds to the nearest pixel using the system display density; for example, 10 dp at density 2.75
 * is 27.5, which rounds to 28 px.
 */
package util

import android.content.res.Resources

object DpConverter {
    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
}
