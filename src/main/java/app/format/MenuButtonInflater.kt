/*
 * Adds a floating menu button to a ViewGroup, with its size and position taken from PrefGame
 * settings, and routes its clicks to TortaFen.instance.showActionsMenu. Nothing is added when
 * showFloatingButton is off.
 */
package app.format

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import util.DpConverter

fun ViewGroup.addMenuButton(){
    if (!PrefGame.showFloatingButton)
        return
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val menuButton = inflater.inflate(R.layout.menu_button, null)

    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    wm.defaultDisplay.getSize(size)
    val w = size.x
    val h = size.y

    val xPercent = PrefGame.fbXPercent
    val yPercent = PrefGame.fbYPercent
    val sizeDp = PrefGame.fbWidth
    val heightDp = PrefGame.fbHeight


    menuButton.layoutParams = ViewGroup.LayoutParams(
        DpConverter.dpToPx(sizeDp),
        DpConverter.dpToPx(heightDp)
    )
    // The percentages apply to the full display size, and the button's size is subtracted, so the
    // computed point is the button's bottom-right corner. For example, w=1080, xPercent=50 and a
    // width of 100 px give x = 540 - 100 = 440.
    menuButton.x = (w * xPercent / 100 - DpConverter.dpToPx(sizeDp)).toFloat()
    menuButton.y = (h * yPercent / 100 - DpConverter.dpToPx(heightDp)).toFloat()
    menuButton.setOnClickListener(::onMenuButtonClick)
    addView(menuButton)
}

fun onMenuButtonClick(v: View){
    TortaFen.instance.showActionsMenu()
}
