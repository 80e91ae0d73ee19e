package com.seldefen.cubaradios.utils

import android.view.View

object ViewUtils {
    interface Clickable {
        fun onClick()
    }

    /** A short press animation on the view, then the click. */
    fun animateClick(view: View, clickable: Clickable?) {
        // Two 80 ms halves; the click fires only if both end normally, about 160 ms after the
        // press.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(80).withEndAction { clickable?.onClick() }
        }
    }
}
