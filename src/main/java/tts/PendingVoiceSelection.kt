package tts

/**
 * 待生效的音色选择。
 */
data class PendingVoiceSelection(
	val sessionId: Int,
	val playingVoiceId: String,
	val nextSentenceIndex: Int,
	/** 结束时间（毫秒），无则 null。 */
	val endTimeMs: Long?,
	val timelineVersion: Int,
)
