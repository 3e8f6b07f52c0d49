package app.analytics

import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder

/**
 * Records in the app's diagnostics sink which target a shared quote card went to. The values are
 * read only when the sink is enabled.
 */
class QuoteShareDiagnostics {

    /** [theme], [background] and [target] ("external" or "save_image") are read lazily. */
    fun recordShareTarget(
        resourceId: String,
        theme: () -> Any?,
        background: () -> Any?,
        target: () -> Any?,
    ) {
        val sink = LoggerHolder.instance
        if (!sink.enabled) return
        sink.captureWithContext("reader.quote_share.target", DiagnosticContext(bookId = resourceId)) { fields ->
            fields["theme"] = theme()
            fields["background"] = background()
            fields["target"] = target()
        }
    }
}
