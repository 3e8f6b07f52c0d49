/*
 * An EventSink that reports itself disabled and drops every log and capture call, plus a helper
 * that builds session ids.
 */
package app.diagnostics2

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NoOpLogSink : EventSink {
    override val enabled: Boolean
        get() = false

    override fun log(
        tag: String,
        kind: ReportType,
        level: LogLevel2,
        code: Long,
        context: DiagnosticContext,
        fill: (MutableMap<String, Any?>) -> Unit,
    ) {
    }

    override fun captureWithContext(
        reason: String,
        context: DiagnosticContext,
        renderPostText: (MutableMap<String, Any?>) -> Unit,
    ) {
    }

    /**
     * Joins a local-time yyyyMMdd-HHmmss stamp and eight lowercase hex digits of a random Int; %x
     * prints a negative Int in two's complement, still eight digits.
     */
    fun formatSessionId(stamp: Long): String {
        val tag = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date(stamp))
        return "$tag-${String.format(Locale.US, "%08x", SecureRandom().nextInt())}"
    }
}
