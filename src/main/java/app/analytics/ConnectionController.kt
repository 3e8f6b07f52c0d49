package app.analytics

/** The app's download connection traces. */
object ConnectionController {
    /** Preparation of downloads: requests, waits, metered-network decisions and hand-offs. */
    @JvmField
    val forPreparation = ConnectionTrace()

    /** Connections of running transfers (direct or through the proxy). */
    @JvmField
    val forTransfer = ConnectionTrace()

    fun notifyStateChange(connectionId: String, state: ConnectionState, reason: ConnectionChangeReason) {
        forTransfer.trackHandoff(connectionId, state, reason)
    }
}
