package analytics

/**
 * Why an auth attempt failed, as reported to analytics: the stage it failed in ("provider",
 * "authentication", ...), a coarse category ("network", "timeout", "provider_unavailable", ...) and
 * an optional finer error code.
 */
data class AuthErrorInfo(
    val stage: String,
    val category: String,
    val errorCode: String?,
)
