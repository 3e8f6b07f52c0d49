/*
 * Shows a DialogFragment in the fullscreen dialog style, makes its window fullscreen on start, and
 * logs a debug event with the window's state on every resume.
 */
package app.ui4

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.analytics.DisplayTarget
import app.analytics.AutofillViewBridge
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import com.pelnetec.talnenia.R
import io.sentry.android.replay.util.DialogWindows

/**
 * Base DialogFragment shown with the fullscreen dialog style.
 */
open class FullScreenDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        // When there is no dialog or window, this call is skipped.
        dialog?.window?.let { DialogWindows.applyFullScreen(it) }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.let { window ->
            val logger = LoggerHolder.instance
            val source = DisplayTarget.FULLSCREEN_DIALOG
            // Nothing is logged while the logger is disabled.
            if (logger.enabled) {
                logger.log(
                    "reader.chrome.applied",
                    level = LogLevel2.DEBUG,
                    context = DiagnosticContext().copy(source = source.id),
                    fill = { AutofillViewBridge.recordWindowState(window, null, null, it) }
                )
            }
        }
    }
}
