package app.tts6

/**
 * An engine that synthesizes a book's text on a server ([ServerTtsEngine]): besides the common
 * engine contract it reports when the current synthesis started, until when its audio stays valid,
 * and whether a response came back incomplete.
 */
interface ResourceBoundTtsEngine {

    /** When the current synthesis started (elapsed ms). */
    fun getStartTime(): Long

    /** Until when the audio of the current synthesis may be reused (ms); 0 when unknown. */
    fun getExpiresAtMs(): Long

    /** True when a response of the current synthesis was marked incomplete. */
    val isReady: Boolean

    /** Synthesizes [text] at [speed] without stretching the audio; null on failure. */
    fun synthesize(speed: Float, text: String): FloatArray?
}
