package tts

/**
 * 句子边界。
 */
internal data class Boundary(
	/** 下一句的索引 */
	val nextSentenceIndex: Int,
	/** 结束时间（毫秒），可为 null */
	val endTimeMs: Long?,
	/** 结束偏移，可为 null */
	val endOffset: Int?,
)
