/*
 * Base dialog whose constructor mode picks the theme and the extra work done in show and onStart.
 * Mode 1 uses the full-screen style and, on start, applies full-screen window settings and logs a
 * debug event. Mode 0 uses the normal style and records a screen view after showing. Subclasses
 * call applyGravity after setting their content to place the window.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.analytics.DisplayTarget
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventSink
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import com.pelnetec.talnenia.R
import logging.WindowLogDetails
import tracking.ScreenTracker

abstract class GravityDialog(
    context: Context,
    private val mode: Int
) : Dialog(context, if (mode == 1) R.style.Dialog_FullScreen else R.style.DialogStyle) {

    /**
     * Only BOTTOM and CENTER get a window animation; any other gravity keeps the window's current
     * animation. The window always spans the full width and wraps its height, over a transparent
     * background.
     */
    open fun applyGravity(gravity: Int) {
        val window = window!!
        val attributes = window.attributes
        attributes.gravity = gravity
        when (gravity) {
            Gravity.BOTTOM -> window.setWindowAnimations(R.style.bottomDialogWindowAnim)
            Gravity.CENTER -> window.setWindowAnimations(R.style.centerDialogWindowAnim)
        }
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun show() {
        when (mode) {
            0 -> {
                super.show()
                val decorView = window?.decorView
                // Tracking runs whenever the decor view exists, whether or not it holds the
                // content view; only a missing decor view skips it.
                if (decorView == null || decorView.findViewById<View>(android.R.id.content) == null) {
                    if (window?.decorView == null) {
                        return
                    }
                }
                ScreenTracker.track(javaClass.simpleName)
            }
            else -> super.show()
        }
    }

    override fun onStart() {
        when (mode) {
            1 -> {
                super.onStart()
                val window: Window = window ?: return
                io.sentry.android.replay.util.DialogWindows.applyFullScreen(window)
                val logger = LoggerHolder.instance
                val display = DisplayTarget.FULLSCREEN_DIALOG
                // The full-screen settings are applied before this check, so a disabled logger
                // only skips the event.
                if (!logger.enabled) {
                    return
                }
                val enrichedContext = DiagnosticContext().copy(
                    source = display.id,
                )
                EventSink.logWithDefaults(
                    logger,
                    "reader.chrome.applied",
                    null,
                    LogLevel2.DEBUG,
                    0L,
                    enrichedContext,
                    WindowLogDetails(window, null, null, 10),
                    10
                )
            }
            else -> super.onStart()
        }
    }
}
