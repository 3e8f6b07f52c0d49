package drm

/**
 * What a failed licence request asks the app to do next; ErrorClassifier and the fetch policy map
 * server status codes to one of these, and the renew log reports each under its own wire name.
 */
enum class FailureAction {
    REPORT,
    PURCHASE,
    UNAVAILABLE,
    REISSUE,
    LEGACY,
    CORRECT_KIND,
    REDOWNLOAD,
    BACKOFF,
    REVOKE,
    KEEP_LOCAL,
    SESSION_POLICY,
}
