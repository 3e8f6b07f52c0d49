package app.analytics

/** Why a download's connection (its preparation, hand-off to the service, or proxy) changed. */
enum class ConnectionChangeReason {
    READY,
    OFFLINE,
    BACKGROUND,
    SERVICE_UNAVAILABLE,
    SESSION_ENDED,
    FOREGROUND_REJECTED,
    LOGOUT,
    PROXY_CHANGED,
}
