/*
 * Fills the controller's PCM cache before playback reaches these sentences. run stops early if an
 * id is missing, the controller is stopped or the session is inactive. It loads this chapter's
 * sentences on the IO dispatcher and adds the next chapter's sentences when the controller returns
 * them. It then synthesizes at most the first six sentences that are not already cached. Each
 * result is resampled to the output rate if needed, post-processed and stored under a key built
 * from the chapter index, the sentence index and the request.
 */
package tts

import app.tts.TtsPageTextSnapshot
import com.pelnetec.talnenia.ui.reader.readium.ChapterSentenceLoader
import app.speech.text.SentenceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import st.resample
import v9.Logger2

/**
 * 预合成任务：为当前章节（必要时接续下一章节）预先合成若干句子的 PCM 并写入缓存。
 */
internal class PrefetchChapterJob(
	private val serverTts: TtsPageTextSnapshot?,
	private val chapterId: String,
	/** 预合成任务针对的章节索引。 */
	private val chapterIndexValue: Int,
	private val voiceId: String,
	private val controller: TtsPlaybackController,
	private val sentences: List<Any>,
	private val sentencesExtra: List<Any>,
	private val bookId: String,
	private val skipSet: Set<Any>,
	/** 只预合成结束偏移大于该值的句子。 */
	private val minSentenceIndex: Int,
) {
	suspend fun run() {
		if (serverTts != null && chapterId.isBlank()) return
		if (chapterIndexValue < 0) return
		if (voiceId.isBlank()) return
		if (controller.isStopped()) return

		// The session id is read once; the loop and the store compare against it, so a newer
		// session stops the work and keeps its results out of the cache.
		val generation = controller.currentSessionId
		if (!controller.isSessionActive(generation)) return

		// 在 IO 线程加载本章句子。
		val hostPreferences: List<SentenceInfo> = withContext(
			Dispatchers.IO,
			ChapterSentenceLoader(controller, voiceId, bookId, chapterId, skipSet, sentences, sentencesExtra, null)
		)
		// 过滤到 minSentenceIndex 之后的句子，然后接上下一章节的句子
		var prefetchSentences: List<SentenceInfo> = hostPreferences.filter { it.endOffset > minSentenceIndex }
		val nextChapterSentences = controller.loadNextChapter(
			prefetchSentences,
			chapterIndexValue,
			serverTts,
			null,
			sentences,
			sentencesExtra
		)
		if (nextChapterSentences != null) {
			prefetchSentences = prefetchSentences + nextChapterSentences.sentences
		}
		if (prefetchSentences.isEmpty()) return

		// Maps each start offset to its position in the combined list; if two sentences share an
		// offset, the later one wins.
		val indexMap = prefetchSentences.mapIndexed { idx, s -> s.startOffset to idx }.toMap()
		// For example, 10 sentences give a limit of 6, and 3 sentences give 3.
		val limit = minOf(6, prefetchSentences.size)
		var generated = 0
		var cacheHit = 0
		for (i in 0 until limit) {
			if (!controller.scope.isActive) break
			if (!controller.isSessionActive(generation)) break
			val sentence = prefetchSentences[i]
			val indexStr = PlaybackUtils.indexForSentence(sentence, indexMap)
			val cacheKey = controller.buildSynthesisRequest(
				sentence,
				bookId,
				sentences,
				nextChapterSentences,
				null,
				chapterIndexValue,
				true,
			) ?: continue
			val cacheKeyFull = TtsPlaybackController.cacheKeyOf(chapterIndexValue, indexStr, cacheKey)
			val alreadyCached = synchronized(controller.pcmCache) {
				controller.pcmCache.entries.containsKey(cacheKeyFull)
			}
			if (alreadyCached) {
				cacheHit++
				continue
			}
			val audioData0 = controller.synthesize(cacheKey, generation) ?: continue
			// 采样率不一致时重采样到输出采样率
			var audioData1 = audioData0
			val sampleRate = controller.engineSampleRate
			val actualRate = controller.outputSampleRate
			if (actualRate > 0 && sampleRate > 0 && sampleRate != actualRate) {
				audioData1 = resample(sampleRate, actualRate, audioData1)
			}
			val fallbackRate = if (actualRate > 0 && sampleRate > 0) actualRate else sampleRate
			val converted = TtsPlaybackController.postProcessPcm(audioData1, sentence, fallbackRate)
			// When both rates are known, the duration uses the output rate, otherwise the engine
			// rate; for example, 48000 samples at 24000 Hz give 2000 ms, and a zero rate gives 0.
			val durationMs = if (fallbackRate > 0) {
				converted.size * 1000L / fallbackRate
			} else 0L
			val segment = PcmSegment(converted, sentence, indexStr, durationMs)
			synchronized(controller) {
				if (controller.isSessionActive(generation)) {
					controller.pcmCache.put(cacheKeyFull, segment)
				}
				generated++
			}
		}
		Logger2.info(
			"TtsPlaybackController",
			"预合成完成: chapter=$chapterIndexValue, requested=$limit, generated=$generated, cacheHit=$cacheHit"
		)
	}
}
