package app.httpconfig

/** Status codes the HTTPS channel reports besides real HTTP statuses. */
enum class StatusCode(private val value: Int) {
    /** The request failed before any HTTP status was received. */
    HTTP_STATUS_FAILED(-1);

    fun code(): Int = value
}
