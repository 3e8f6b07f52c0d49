/*
 * Groups a session id, a timestamp, and a map of extra custom keys for one event.
 */
package events

data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any>,
)
