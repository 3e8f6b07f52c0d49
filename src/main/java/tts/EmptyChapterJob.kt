/*
 * Moves past a chapter that has nothing to speak, without making any audio, by reporting the
 * chapter as exhausted to the controller.
 */
package tts

import v9.Logger2

/**
 * 空章节（无可朗读句子）推进任务。
 *
 * 不合成音频，仅通过 [TtsPlaybackController.onChapterExhausted] 直接触发章节结束→下一章节的接力。
 */
internal class EmptyChapterJob(
	private val chapterIndex: Int,
	private val controller: TtsPlaybackController,
	private val sessionId: Int,
) {
	/**
	 * 执行空章节接力。
	 *
	 * 若 [chapterIndex] 已不是当前播放章节则直接返回；否则交接章节。
	 */
	fun run() {
		// A stale job whose chapter is no longer current does nothing, so it cannot skip the live
		// chapter.
		if (chapterIndex != controller.currentChapterIndex) return
		Logger2.info(
			"TtsPlaybackController",
			"本章无可朗读句子，按章节耗尽交接: chapter=$chapterIndex, sessionId=$sessionId"
		)
		controller.onChapterExhausted(sessionId, chapterIndex, "empty_chapter")
	}

	suspend fun waitForPendingLoss() {
		TtsPlaybackController.awaitPendingLoss(controller, sessionId)
	}
}
