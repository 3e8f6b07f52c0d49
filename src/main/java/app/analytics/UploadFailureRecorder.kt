package app.analytics

class UploadFailureRecorder(
    private val bytesWritten: Long,
    private val isFinal: Boolean,
    private val retryCount: Int,
    private val error: String,
) : (MutableMap<String, Any?>) -> Unit {
    /**
     * Existing entries with these keys are overwritten.
     */
    override fun invoke(p1: MutableMap<String, Any?>) {
        p1["e_error"] = error
        p1["n_bytes_written"] = bytesWritten
        p1["n_retry"] = retryCount
        p1["b_final"] = isFinal
    }
}
