package app.analytics

/** The states a download's connection goes through, from preparation to the transfer itself. */
enum class ConnectionState {
    PREPARING,
    DEFERRED,
    WAITING,
    DISCARDED,
    DIRECT,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    FAILED,
}
