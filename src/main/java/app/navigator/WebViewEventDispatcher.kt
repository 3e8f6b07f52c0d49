package app.navigator

import app.bridge.CallbackAdapter
import app.gesture.DragPhase
import org.readium.r2.navigator.R2BasicWebView

/**
 * Dispatches a [WebViewEvent] to the [CallbackAdapter] via [CallbackAdapter.handleSelection].
 */
internal class WebViewEventDispatcher(
    private val kind: Int,
    private val webView: R2BasicWebView,
    private val event: WebViewEvent,
) {
    /** Returns the listener's answer, or false when the web view has no listener. */
    suspend operator fun invoke(): Boolean {
        /** The [DragPhase] selected by [kind]. */
        val phaseValueFromKind = when (kind) {
            // Kind 0 maps to End and 1 to Move. Every other value, negative ones included, maps to
            // Start.
            0 -> DragPhase.End
            1 -> DragPhase.Move
            else -> DragPhase.Start
        }
        /** Get the [CallbackAdapter] listener. */
        val callbackListener = webView.listener ?: return false
        /** Invoke the selection callback. */
        return (callbackListener as CallbackAdapter).handleSelection(phaseValueFromKind, event)
    }
}
