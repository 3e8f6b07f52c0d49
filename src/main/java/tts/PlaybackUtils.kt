/*
 * Stateless helpers for the TTS controller: error-code mapping, duration estimates,
 * offset-to-sentence lookup, retry and timeout limits, index clamping and playback-state
 * predicates. Duration estimates combine a per-character cost with a punctuation pause, using
 * character sets held on TtsPlaybackController. Sentence lookups treat each sentence as the
 * half-open range [startOffset, endOffset) and return indices into the list passed in.
 */
package tts

import app.player.PlayerState
import app.speech.text.SentenceInfo
import app.speech.text.SentenceType

internal object PlaybackUtils {

    /** 支持的 TTS 播放倍速 */
    val PLAYBACK_SPEEDS = floatArrayOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

    /**
     * 根据错误码创建错误信息对。
     */
    fun createError(code: Int, isPlayback: Boolean): Pair<String, String> {
        // The stage varies only for 1003 and 1005; every other code has a fixed stage.
        val stage = if (isPlayback) "playback" else "request_synthesis"
        return when (code) {
            1001 -> Pair("engine_init", "engine_unavailable")
            1002 -> Pair("request_synthesis", "empty_chapter")
            1003 -> Pair(stage, "synthesis_error")
            1004 -> Pair("playback", "thermal_critical")
            1005 -> Pair(stage, "server_tts_error")
            else -> Pair("unknown", "unknown")
        }
    }

    /**
     * 估算整章播放总时长（毫秒），考虑倍速。
     */
    fun estimateTotalDuration(speed: Float, sentences: List<SentenceInfo>): Long {
        if (sentences.isEmpty()) return 0L
        return sentences.sumOf { estimateSentenceDuration(it, speed) }
    }

    /**
     * 估算单句播放时长（毫秒），含末尾停顿。
     */
    fun estimateSentenceDuration(sentence: SentenceInfo, speed: Float): Long {
        // Clamping keeps the divisor between 0.5 and 3.0, so it is never zero or negative.
        val safeSpeed = speed.coerceIn(0.5f, 3.0f)
        // Whitespace and countSkipChars are not counted, and the count is at least 2, so even
        // empty text costs two characters.
        val charCount = sentence.text.count { !it.isWhitespace() && it !in TtsPlaybackController.countSkipChars }.coerceAtLeast(2)
        val extraPerChar = 190L
        // A Long divided by a Float gives a Float that is truncated. For example, 5 characters at
        // 1.5x give 950 / 1.5 = 633.3, truncated to 633, which the floor below then raises to 850.
        var duration = (charCount * extraPerChar / safeSpeed).toLong()
        // Since the pause is never negative, every sentence costs at least 850 ms.
        if (duration < 850L) duration = 850L
        return duration + punctuationPauseMs(sentence)
    }

    /**
     * 从尾部向头部查找最后一个可用的监听器。
     */
    fun findLastAvailable(list: List<PlaybackListener>): PlaybackListener? {
        // asReversed is a view over the list, not a copy. The result is null when no listener
        // handles playback.
        return list.asReversed().firstOrNull { it.handlesPlayback() }
    }

    /**
     * 将字符偏移量解析到句子索引。
     */
    fun resolveSentenceIndex(
        fallbackIndex: Int,
        offset: Int,
        endOffset: Int,
        sentences: List<SentenceInfo>,
        sentenceByClosestStartMaxDistance: Int,
        preferEarlier: Boolean,
    ): Int {
        // A negative offset returns the caller's fallback, even when sentences is empty.
        if (offset < 0) return fallbackIndex
        if (sentences.isEmpty()) return 0

        val snappedOffset = snapToSentenceStart(offset, sentenceByClosestStartMaxDistance, sentences)

        // 查找包含 snappedOffset 的句子
        val containingIdx = sentences.indexOfFirst { snappedOffset in it.startOffset until it.endOffset }

        // endOffset 不早于吸附位置时，句子起始位置还需不超过 endOffset
        val checkPreferEarlierStartOnly = endOffset >= snappedOffset

        // 查找第一个从 snappedOffset 之后开始的句子
        val containingOffsetIdx = sentences.indexOfFirst {
            val sentenceStart = it.startOffset
            // When endOffset is at or after the snapped offset, the sentence must also start no
            // later than endOffset. Otherwise any later start qualifies.
            sentenceStart >= snappedOffset && (!checkPreferEarlierStartOnly || sentenceStart <= endOffset)
        }

        // Example with [0,10), [10,20), [20,30) and offset 15. With maxDistance 3 there is no
        // snap, so the sentence containing 15 is index 1, but the first start at or after 15 is
        // index 2, which is returned. With maxDistance 5 the offset snaps to 10 and index 1 is
        // returned.
        if (preferEarlier && containingIdx >= 0) {
            // 查找第一个 startOffset >= snappedOffset 的句子
            val idx = sentences.indexOfFirst { it.startOffset >= snappedOffset }
            val finalIdx = if (idx < 0) null else idx
            return finalIdx ?: containingIdx
        }

        // Priority is: a sentence starting in range, then the containing sentence, then the last
        // index when the offset falls in no sentence.
        return when {
            containingOffsetIdx >= 0 -> containingOffsetIdx
            containingIdx < 0 -> sentences.lastIndex
            else -> containingIdx
        }
    }

    /**
     * 将字符偏移量吸附到最近的句子起始位置。
     */
    fun snapToSentenceStart(offset: Int, maxDistance: Int, list: List<SentenceInfo>): Int {
        // A non-positive maxDistance disables snapping.
        if (offset < 0 || maxDistance <= 0) return offset
        // Only strictly interior offsets snap, and the first match in list order wins. For
        // example, 13 in [10,20) becomes 10 with maxDistance 3 but stays 13 with maxDistance 2.
        val match = list.firstOrNull { it ->
            offset > it.startOffset &&
            offset < it.endOffset &&
            offset - it.startOffset <= maxDistance
        }
        return match?.startOffset ?: offset
    }

    /**
     * 根据错误次数计算最大重试次数。
     */
    fun maxRetries(config: TtsBufferConfig, attempt: Int): Int {
        // The result is 2 when attempt is below 2, and 3 from attempt 2 on.
        var retries = Math.min(3, 2)
        if (attempt >= 2) {
            retries++
            retries = Math.min(3, retries)
        }
        return retries
    }

    /**
     * 计算请求超时时间（毫秒）。
     */
    fun computeTimeoutMs(config: TtsBufferConfig, count: Int): Long {
        val bufferMs = 15_000L
        // Counts below 1 are treated as 1, at 3 s each, capped at 15 s. For example, count 4 gives
        // 12,000 ms and count 10 gives 15,000 ms.
        val timeoutMs = Math.min(bufferMs, (if (count < 1) 1 else count) * 3_000L)
        if (timeoutMs < 3_000L) return 3_000L
        return timeoutMs
    }

    /**
     * 返回较大的长整型值。
     */
    fun maxLong(a: Long, b: Long): Long = Math.max(a, b)

    /**
     * 默认写入阶段。
     */
    fun defaultWriteStage(): AudioWriteStage {
        return AudioWriteStage.BEFORE_AUDIO_WRITE
    }

    /**
     * 返回 a + b 与 c 中的较大值。
     */
    fun maxOfSum(a: Long, b: Long, c: Long): Long = Math.max(a + b, c)

    /**
     * 在句子列表中查找偏移量对应的句子索引。
     */
    fun findSentenceIndex(offset: Int, list: ArrayList<SentenceInfo>): Int {
        // Unlike resolveSentenceIndex, there is no fallback: an empty list or a negative offset
        // gives 0.
        if (list.isEmpty() || offset < 0) return 0
        // 查找包含 offset 的句子
        val containingIdx = list.indexOfFirst { offset in it.startOffset until it.endOffset }.takeIf { it >= 0 }
        if (containingIdx != null) return containingIdx

        // 查找第一个 startOffset >= offset 的句子
        val afterIdx = list.indexOfFirst { it.startOffset >= offset }.takeIf { it >= 0 }
        if (afterIdx != null) return afterIdx

        // 返回最后一个句子
        return list.lastIndex
    }

    /**
     * 根据句子获取对应的索引。
     */
    fun indexForSentence(sentence: SentenceInfo, sentenceIndexByStartOffset: Map<Int, Int>): Int {
        // Uses the start offset as the key. When the key is missing it returns
        // sentenceIndexInParagraph.
        return sentenceIndexByStartOffset[sentence.startOffset] ?: sentence.sentenceIndexInParagraph
    }

    /**
     * 根据句末标点估算停顿时长（毫秒）。
     */
    fun punctuationPauseMs(sentence: SentenceInfo): Long {
        // Headings get a fixed 400 ms regardless of punctuation.
        if (sentence.role == SentenceType.HEADING) return 400L
        val trimmed = sentence.text.trim()
        if (trimmed.isEmpty()) return 0L
        // The last character that is neither whitespace nor in trailingSkipChars decides the
        // pause. If every character is skipped, the pause is 0.
        val last = trimmed.lastOrNull { !it.isWhitespace() && it !in TtsPlaybackController.trailingSkipChars }
        val punctuationType = last?.let {
            // Sets are tested in order strong, sentence-end, clause, weak, so a character in
            // several sets gets the first match.
            when {
                it in TtsPlaybackController.strongPauseChars -> 300L
                it in TtsPlaybackController.sentenceEndChars -> 250L
                it in TtsPlaybackController.clausePauseChars -> 230L
                it in TtsPlaybackController.weakPauseChars -> 180L
                else -> 0L
            }
        }
        return punctuationType ?: 0L
    }

    /**
     * 限制索引范围。
     */
    fun clampIndex(index: Int, size: Int): Int {
        // A size of 0 or less returns -1. For size 5, index 7 gives 4 and index -2 gives 0.
        if (size <= 0) return -1
        if (index < 0) return 0
        if (index > size - 1) return size - 1
        return index
    }

    /**
     * 返回引擎优先级。
     */
    fun enginePriority(engineId: String): Int {
        return if (engineId.equals("server_tts")) 0 else 3
    }

    /**
     * 判断播放状态是否为活跃状态（非 IDLE 和非 ERROR）。
     */
    fun isActiveState(state: PlayerState): Boolean {
        return state != PlayerState.IDLE && state != PlayerState.ERROR
    }

    /**
     * 判断播放是否正在进行中。
     */
    fun isPlaybackOngoing(
        hasEngine: Boolean,
        hasSentences: Boolean,
        state: PlayerState,
        isStopping: Boolean,
        paused: Boolean,
    ): Boolean {
        // PAUSED counts only together with the paused flag, and any state outside the four listed
        // returns false.
        return hasEngine && hasSentences &&
            !isStopping &&
            (state == PlayerState.PLAYING ||
                state == PlayerState.BUFFERING ||
                state == PlayerState.LOADING ||
                (state == PlayerState.PAUSED && paused))
    }

    /**
     * 判断倍速是否可调节。
     */
    fun isSpeedAdjustable(supported: FloatArray?, configured: Boolean, disabled: Boolean, state: PlayerState): Boolean {
        // A non-null supported array, even an empty one, makes this false.
        return supported == null && configured && !disabled && state == PlayerState.PLAYING
    }

    /**
     * 判断是否正在积极播放。
     */
    fun isActivelyPlaying(state: PlayerState, current: Int): Boolean {
        // PAUSED does not count here, and current must be positive.
        return current > 0 && (state == PlayerState.PLAYING || state == PlayerState.BUFFERING || state == PlayerState.LOADING)
    }

    /**
     * 判断是否启用了服务端 TTS。
     */
    fun isServerTtsEnabled(engineId: String, requested: Boolean): Boolean {
        return requested && engineId.equals("server_tts")
    }
}
