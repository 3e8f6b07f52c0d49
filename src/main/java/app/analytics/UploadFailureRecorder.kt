/*
 * Adds an upload failure's error, bytes written, retry count and final-attempt flag to a caller's
 * diagnostics attribute map.
 */
package app.analytics

class UploadFailureRecorder(
    private val bytesWritten: Long,
    private val isFinal: Boolean,
    private val retryCount: Int,
    private val error: String,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(attributes: MutableMap<String, Any?>) {
        attributes["e_error"] = error
        attributes["n_bytes_written"] = bytesWritten
        attributes["n_retry"] = retryCount
        attributes["b_final"] = isFinal
    }
}
