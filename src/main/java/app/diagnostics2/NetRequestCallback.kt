/*
 * Adapts a DiagnosticsWriter to a one-argument function that kind selects. With kind 0, it turns a
 * NetworkRequestDiagnostic into a "net.request.finished" event on the logger's sink and returns
 * Unit. With any other kind, it hashes a String with the writer's SaltedHasher and returns the
 * result.
 */
package app.diagnostics2

import app.reader.text.LogLevel2
import app.reader.text.ReportType
import app.network2.NetworkRequestDiagnostic
import app.util7.ReaderUtils

class NetRequestCallback(
    private val owner: DiagnosticsWriter,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> with(owner) {
                // This cast sits outside the try block, so a wrong argument type throws
                // ClassCastException to the caller.
                val request = p1 as NetworkRequestDiagnostic
                val error = request.error
                try {
                    val fields = LinkedHashMap<String, Any?>(10)
                    fields["e_method"] = request.method
                    fields["url"] = request.path
                    fields["n_status"] = request.status
                    fields["n_latency_ms"] = request.latencyMs
                    // trace_id is added only when it is non-null, so a missing trace leaves out
                    // the key instead of storing null.
                    request.traceId?.let { fields["trace_id"] = it }
                    fields["e_error"] = error
                    fields["b_proxy"] = request.proxied
                    // Any error string other than "none" raises the level to WARN; only "none"
                    // logs at DEBUG.
                    val level = if (error != "none") LogLevel2.WARN else LogLevel2.DEBUG
                    logger.sink.enqueue(logger.buildEvent("net.request.finished", ReportType.EVENT, level, fields, 0))
                } catch (t: Throwable) {
                    // Failures while building or enqueueing the event are reported and swallowed,
                    // and the callback still returns Unit.
                    ReaderUtils.reportError(t)
                }
                Unit
            }

            else -> with(owner) {
                val s = p1 as String
                config.hash(s)
            }
        }
    }
}
