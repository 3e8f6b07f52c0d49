package logging

import android.view.Window
import app.analytics.AutofillViewBridge

/**
 * Fills a diagnostic event's fields with the state of a window's system bars and dim, through
 * the first commit's [AutofillViewBridge.recordWindowState]. [toolbarVisible] and [searchVisible]
 * are written only when known. [kind] is the caller's variant tag and does not change what is written.
 */
class WindowLogDetails(
    val window: Window,
    val toolbarVisible: Boolean?,
    val searchVisible: Boolean?,
    val kind: Int,
) : (MutableMap<String, Any?>) -> Unit {

    override fun invoke(extras: MutableMap<String, Any?>) {
        AutofillViewBridge.recordWindowState(window, toolbarVisible, searchVisible, extras)
    }
}
