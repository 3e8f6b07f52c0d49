package app.integrity

/** Outcome of comparing computed digests with the official ones. */
enum class SignatureCheckResult {
    /** A computed digest matches an official one. */
    VERIFIED,
    /** Digests were computed but none matches. */
    MISMATCH,
    /** No official digests are configured, so nothing could be compared. */
    UNKNOWN,
}
