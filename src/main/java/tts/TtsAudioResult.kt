package tts

/**
 * The raw answer of POST /v1/speech/tts/synthesize: the HTTP [status], the Content-Type, the
 * X-WS-TraceId, the body [bytes] (audio, or an errno envelope), the X-Audio-Duration-Ms header, the
 * X-Voice-Id header ([cacheKey]) and whether X-Tts-Cache said "hit" ([cached]).
 */
class TtsAudioResult(
    val status: Int,
    val contentType: String?,
    val traceId: String?,
    val bytes: ByteArray,
    val durationMillis: Long?,
    val cacheKey: String?,
    val cached: Boolean,
)
