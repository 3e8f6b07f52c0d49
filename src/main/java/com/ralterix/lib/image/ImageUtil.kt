package com.ralterix.lib.image

import android.app.Activity
import android.graphics.Color
import android.view.View

object ImageUtil {

    /**
     * Lays the screen out under a transparent status bar, so the chooser's dim mask covers the
     * whole screen.
     */
    @Suppress("DEPRECATION")
    fun setupActivity(activity: Activity) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
