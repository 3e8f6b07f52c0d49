package io.sentry.android.replay.util

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat

/** Window helpers for full-screen dialogs. */
object DialogWindows {
    /**
     * Applies the full-screen chrome: content draws behind transparent status and navigation
     * bars.
     */
    @JvmStatic
    fun applyFullScreen(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}
