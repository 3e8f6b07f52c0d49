package speech

/**
 * How one synthesis request ended, for the cloud TTS statistics: the [stage] it ended in ("audio",
 * "transport" or "envelope"), the errno (200 for audio), whether the server answered from its cache,
 * the latency over all [attempts], the length of the text and the trace id.
 */
data class SpeechTtsOutcome(
    val stage: String,
    val errno: Int,
    val cached: Boolean,
    val latencyMs: Long,
    val attempts: Int,
    val textLength: Int,
    val traceId: String?,
)
