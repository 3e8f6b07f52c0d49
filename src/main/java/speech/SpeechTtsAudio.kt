/*
 * Carries synthesized speech audio with its duration, voice id, cache-hit and trace details, a
 * completeness flag and an expiry time; the text form reports the audio only as a byte count.
 */
package speech

data class SpeechTtsAudio(
    val audioBytes: ByteArray,
    val durationMs: Long,
    val voiceId: String,
    val cacheHit: Boolean,
    val traceId: String?,
    val isComplete: Boolean,
    val expiresAtMs: Long
) {
    override fun toString(): String = "SpeechTtsAudio(bytes=${audioBytes.size}, durationMs=$durationMs, voiceId=$voiceId, cacheHit=$cacheHit, traceId=$traceId)"

    /**
     * 返回只替换过期时间的副本。
     */
    fun withExpiresAtMs(expiresAtMs: Long): SpeechTtsAudio {
        return SpeechTtsAudio(audioBytes, durationMs, voiceId, cacheHit, traceId, isComplete, expiresAtMs)
    }
}
