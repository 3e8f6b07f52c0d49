package app.network2

/** fields: method, path, status, latencyMs, traceId, error, proxied */
data class NetworkRequestDiagnostic(
    val method: String,
    val path: String,
    val status: Int,
    val latencyMs: Long,
    val traceId: String?,
    val error: String,
    val proxied: Boolean
)
