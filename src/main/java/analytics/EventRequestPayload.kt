package analytics

/**
 * Data class to hold the request body and its signature for transmission.
 *
 * @property body The byte array representation of the request body containing events.
 * @property signature The signature that accompanies the body.
 */
data class EventRequestPayload(
    val body: ByteArray,
    val signature: String,
)
