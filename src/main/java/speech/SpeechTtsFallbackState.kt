/*
 * Holds one immutable snapshot of the TTS fallback state, with route, reason, probe schedule,
 * network and waiting timestamps, halt flag and playback mode.
 */
package speech

public data class SpeechTtsFallbackState(
    val route: TtsState,
    val reason: FailureReason?,
    val hasLocalTts: Boolean,
    val probing: Boolean,
    val networkAvailable: Boolean?,
    val networkAvailableSinceMs: Long?,
    val probeAttempt: Int,
    val nextProbeAtMs: Long?,
    val waitingSinceMs: Long?,
    val halted: Boolean,
    val playbackMode: VoiceMode,
    val waitingPausedAtMs: Long?,
) {
    public companion object {
        /**
         * Starting state: IDLE route, CLOUD_ONLY mode, zero probe attempts, flags false and every
         * nullable field null.
         */
        public val initial: SpeechTtsFallbackState = SpeechTtsFallbackState(
            TtsState.IDLE,
            null,
            false,
            false,
            null,
            null,
            0,
            null,
            null,
            false,
            VoiceMode.CLOUD_ONLY,
            null,
        )
    }
}
