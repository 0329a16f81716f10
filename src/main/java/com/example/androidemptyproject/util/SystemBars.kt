/*
 * Edge-to-edge helpers: let an activity draw behind the system bars, then pad chosen views by the
 * bar insets. Use inside with(SystemBars) or import the members.
 */
package com.example.androidemptyproject.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object SystemBars {

    fun Activity.enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * Adds the system bar insets to the view's own padding on the chosen sides; the layout's
     * padding is kept as the base, so repeated inset passes do not add up.
     */
    fun View.applySystemBarInsets(top: Boolean = false, bottom: Boolean = false, applyStart: Boolean = false) {
        val start = paddingStart
        val topPad = paddingTop
        val end = paddingEnd
        val bottomPad = paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val rtl = v.layoutDirection == View.LAYOUT_DIRECTION_RTL
            v.setPaddingRelative(
                start + if (applyStart) (if (rtl) bars.right else bars.left) else 0,
                topPad + if (top) bars.top else 0,
                end,
                bottomPad + if (bottom) bars.bottom else 0,
            )
            insets
        }
        ViewCompat.requestApplyInsets(this)
    }
}
