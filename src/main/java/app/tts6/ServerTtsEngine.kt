/*
 * Fetches compressed audio for a text chunk through the server adapter, decodes it to float PCM
 * with MediaExtractor and MediaCodec, and can time-stretch the result to the requested speed. Both
 * public synthesize calls go through synthesizeInternal. It checks for speakable text, a bound
 * book id, a usable voice id and any session block, then hands off to synthesizeChunk.
 * synthesizeChunk blocks on a request registered by runTracked, so stop can cancel it. Errors are
 * kept in volatile fields that getFailure reads. handleFailure3 reacts to particular errno values,
 * and for one of them it splits the text and calls synthesizeChunk again for each piece.
 * initialize and warmUp clear the stored failure and the session block, and setResourceId must be
 * given a non-blank id before any request is made.
 */
package app.tts6

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.core2.ServerTtsAdapter
import app.text.TextValidator
import v9.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import media.source.BufferMediaDataSource
import speech.SpeechTtsAudio
import speech.SpeechTtsException
import speech.SurrogateUtils
import voice.MediaCodecServerTtsAudioDecoder
import java.util.concurrent.atomic.AtomicReference

/** 云端朗读音频引擎：请求服务端的纯音频流并本地解码输出 */
internal class ServerTtsEngine(
    private val repositoryHolder: ServerTtsAdapter,
    private val playbackOption: MediaCodecServerTtsAudioDecoder,
    private val voiceIdProvider: () -> String?,
    private val onVoiceUnavailable: (String) -> Unit,
) : TtsEngine2, TtsFailureSource, ResourceBoundTtsEngine {
    @Volatile private var initialized = false

    override val engineId: String = "server_tts"

    // 在已解码 PCM 上做时间拉伸
    private val timeStretcher: (FloatArray, Int, Float) -> FloatArray = TimeStretcher::stretch

    @Volatile private var bookId: String? = null
    @Volatile private var failure: SpeechTtsException? = null
    /**
     * Holds errno 527, 401 or 1806 once one is received; while it is non-null, synthesizeInternal
     * returns null at once and getFailure reports the failure as not retryable.
     */
    @Volatile private var retryAfterModificationInitialization: Int? = null
    /**
     * Only the most recent request's job is kept here, and it is overwritten by each runTracked
     * call rather than cleared.
     */
    private val active = AtomicReference<Job?>(null)

    // True when the server marked a response of the current synthesis as incomplete
    @Volatile
    private var partialSyncResult: Boolean = false

    /**
     * Reset to 0 on each synthesizeInternal call, then raised to the largest expiry among all
     * chunk responses, including split pieces.
     */
    @Volatile private var expiresAtMs: Long = 0L

    /**
     * Keeps 24000 until a decode reports a positive rate; after that the last decoded chunk's rate
     * wins, and the time stretcher uses that rate.
     */
    @Volatile private var outputSampleRate: Int = 24000

    override fun getStartTime(): Long {
        return repositoryHolder.target.startTimeMs.get()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 绑定当前书籍 ID，空白 ID 视为未绑定 */
    override fun setResourceId(id: String) {
        bookId = if (id.isBlank()) null else id
    }

    override fun getSampleRate(): Int = outputSampleRate

    override fun synthesize2(speed: Float, text: String): FloatArray? {
        return synthesizeInternal(text, speed, stretchAudio = true)
    }

    override fun synthesize(speed: Float, text: String): FloatArray? {
        return synthesizeInternal(text, speed, stretchAudio = false)
    }

    /** 取消可能仍在后台飞行的请求。 */
    override fun stop() {
        active.get()?.cancel()
    }

    override fun getFailure(): ServerTtsFailure? {
        // Retryability is reported only when the exception allows it and no session block is
        // recorded; for example, errno 401 with retryable=true is reported as false.
        val f = failure ?: return null
        return ServerTtsFailure(
            f.errno,
            f.retryable && retryAfterModificationInitialization == null,
        )
    }

    /**
     * True only when some response in the latest synthesis came back marked incomplete.
     */
    override val isReady: Boolean get() = partialSyncResult

    override fun getExpiresAtMs(): Long = expiresAtMs

    override fun warmUp() {
        // Unlike initialize, this leaves the initialized flag unchanged.
        retryAfterModificationInitialization = null
        failure = null
    }

    override fun initialize(): Boolean {
        retryAfterModificationInitialization = null
        failure = null
        initialized = true
        return true
    }

    override fun isInitialized(): Boolean = initialized

    private fun synthesizeChunk(bookId: String, voiceId: String, text: String, options: FetchOptions): FloatArray? {
        val response: SpeechTtsAudio? = try {
            // runBlocking holds the calling thread until the job in the engine scope finishes. A
            // job cancelled by stop throws CancellationException, which is an
            // IllegalStateException, so it lands in the generic branch and is recorded as a
            // retryable transport failure.
            runBlocking {
                runTracked {
                    requestAudio(bookId, voiceId, text, options)
                }
            }
        } catch (e: SpeechTtsException) {
            // Set before handleFailure3 runs, so after a successful split this field still holds
            // the original error unless a nested call overwrites it.
            failure = e
            Logger2.w("ServerTtsEngine", "合成失败 errno=${e.errno} retryable=${e.retryable} chars=${text.length}")
            return handleFailure3(e, options, voiceId, bookId, text)
        } catch (e: Exception) {
            Logger2.w("ServerTtsEngine", "合成异常: ${e.javaClass.simpleName}")
            failure = SpeechTtsException(errno = 0, message = "transport failure", retryable = true, cause = e)
            return null
        }

        // A null response returns null without touching failure, so whatever value was stored
        // earlier stays.
        if (response == null) return null

        val pcm = decodeAudio(response.audioBytes)
            ?: run {
                Logger2.w("ServerTtsEngine", "mp3 解码失败 bytes=${response.audioBytes.size} trace=${response.traceId}")
                failure = SpeechTtsException(errno = 0, message = "decode failure", retryable = true)
                return null
            }
        val decodedRate = pcm.sampleRate
        if (decodedRate > 0) {
            outputSampleRate = decodedRate
        }
        if (!response.isComplete) {
            partialSyncResult = true
        }
        expiresAtMs = maxOf(expiresAtMs, response.expiresAtMs)
        return pcm.pcm
    }

    /** 在引擎作用域中执行请求并登记，使 [stop] 可以取消它。 */
    private suspend fun <T> runTracked(block: suspend CoroutineScope.() -> T): T {
        // SupervisorJob keeps one failed request from cancelling the shared scope; the request's
        // exception is rethrown from await.
        val job = scope.async(block = block)
        active.set(job)
        return job.await()
    }

    /** 向服务端请求本段文本的音频。 */
    private suspend fun requestAudio(
        bookId: String,
        voiceId: String,
        text: String,
        options: FetchOptions,
    ): SpeechTtsAudio? = repositoryHolder.fetchServerAudio(bookId, voiceId, text, options)

    /** 解码服务端返回的压缩音频；没有音轨或解码失败时返回 null。 */
    private fun decodeAudio(audioBytes: ByteArray) = run decode@{
        if (audioBytes.isEmpty()) return@decode null
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(BufferMediaDataSource(audioBytes))
            // Picks the first track whose MIME type starts with audio/; bytes with no such track
            // decode to null.
            val trackIndex = (0 until extractor.trackCount).firstOrNull { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return@decode null
            val trackFormat = extractor.getTrackFormat(trackIndex)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME) ?: return@decode null
            extractor.selectTrack(trackIndex)
            // The codec is captured before configure and start so that the finally block can
            // release it even if either of them throws.
            val decoder = MediaCodec.createDecoderByType(mime).also { codec = it }
            decoder.configure(trackFormat, null, null, 0)
            decoder.start()
            MediaCodecServerTtsAudioDecoder.decodeToPcm(extractor, decoder, trackFormat)
        } catch (e: Exception) {
            Logger2.w("MediaCodecServerTtsAudioDecoder", "mp3 解码失败: ${e.javaClass.simpleName}: ${e.message}")
            null
        } finally {
            // Each cleanup step is wrapped on its own so that a failing stop still lets release
            // and the extractor release run.
            codec?.let { runCatching { it.stop() } }
            codec?.let { runCatching { it.release() } }
            runCatching { extractor.release() }
        }
    }

    /**
     * 按服务端错误码处理失败：音色不可用时标记并通知，会话级错误时停用云端朗读，
     * 文本过长时拆分后重新合成。
     */
    private fun handleFailure3(
        error: SpeechTtsException,
        options: FetchOptions,
        voiceId: String,
        bookId: String,
        text: String,
    ): FloatArray? {
        when (error.errno) {
            1804 -> {
                // 标记该音色不可用，并刷新包含它的音色列表
                val catalog = repositoryHolder.target.voiceRepository
                val marker = Any()
                // Compare-and-set loop: builds a new map with this voice added and retries
                // whenever another thread changed pendingIds in between.
                while (true) {
                    val current = catalog.pendingIds.get()
                    if (catalog.pendingIds.compareAndSet(current, current + (voiceId to marker))) break
                }
                // Iterates a snapshot, because persistVoices may change the cache during the
                // loop.
                for ((key, entry) in catalog.cache.entries.toList()) {
                    if (entry.voices.any { it.id == voiceId }) {
                        catalog.persistVoices(key, entry.voices)
                    }
                }
                onVoiceUnavailable.invoke(voiceId)
                return null
            }
            527, 401, 1806 -> {
                // No early return here, so execution reaches the final return null after the block
                // is recorded.
                retryAfterModificationInitialization = error.errno
            }
            1805 -> {
                // Split this chunk by the server's character limit and redo it now.
                val maxChars = error.maxCharacters
                // The pieces below get false as the second FetchOptions argument, where the
                // top-level call passes true.
                if (!options.allowRechunk || maxChars == null) {
                    return null
                }

                val trimmed = text.trim()
                // Length is measured in code points. Text within the limit becomes a single chunk,
                // and any result with fewer than two chunks gives up with null.
                val chunks = when {
                    trimmed.isEmpty() -> emptyList()
                    maxChars > 0 && processText(trimmed) > maxChars -> parseText(trimmed, maxChars)
                    else -> listOf(trimmed)
                }
                if (chunks.size < 2) {
                    return null
                }

                return chunks
                    .map {
                        // Pieces are synthesized in order. The inline map lets `return null` exit
                        // handleFailure3, so one failed piece discards all of them, and the PCM of
                        // the pieces is concatenated.
                        synthesizeChunk(
                            bookId,
                            voiceId,
                            it,
                            FetchOptions(
                                options.forRecovery,
                                false,
                            ),
                        ) ?: return null
                    }
                    .flatMap { it.asIterable() }
                    .toFloatArray()
            }
        }

        return null
    }

    // 按码点计数，代理对算一个字符
    private fun processText(text: String): Int {
        // Counts a surrogate pair as one; for example, a letter followed by an emoji has length 3
        // but counts as 2.
        var i = 0
        var count = 0
        while (i < text.length) {
            i += if (SurrogateUtils.isSurrogatePairAt(i, text)) 2 else 1
            count++
        }
        return count
    }

    // 按码点数切分文本，尽量在标点处断开
    private fun parseText(text: String, size: Int): List<String> {
        val chunks = mutableListOf<String>()
        var start = 0

        // Each pass advances size code points. If that reaches the end, the remainder is the last
        // chunk. Otherwise the cut moves back to just after the last punctuation character in the
        // window. Example: with size 5, an 8-character text and punctuation at index 2, the chunks
        // are indices 0–2 and then 3–7.
        while (start < text.length) {
            var end = start
            var remaining = size
            while (remaining > 0 && end < text.length) {
                end += if (SurrogateUtils.isSurrogatePairAt(end, text)) 2 else 1
                remaining--
            }
            if (end >= text.length) {
                chunks.add(text.substring(start))
                break
            }

            // 回退到标点符号处
            var backtrackEnd = end
            while (backtrackEnd > start) {
                val lastChar = text[backtrackEnd - 1]
                if (lastChar in SurrogateUtils.PUNCTUATION) break
                backtrackEnd--
            }

            // 如果回退到起点，就用原始位置
            val finalEnd = if (backtrackEnd > start) backtrackEnd else end

            chunks.add(text.substring(start, finalEnd))
            start = finalEnd
        }

        // Pieces are trimmed and empty ones dropped, so the count can fall below two.
        return chunks.map { it.trim() }.filter { it.isNotEmpty() }
    }

    private fun synthesizeInternal(
        text: String,
        speed: Float,
        stretchAudio: Boolean,
    ): FloatArray? {
        // Reset first, so these per-synthesis results also hold on the early returns below.
        partialSyncResult = false
        expiresAtMs = 0L
        // Text with nothing speakable succeeds with empty audio rather than null.
        if (!TextValidator.hasSpeakableText(text)) return FloatArray(0)

        val bId = bookId ?: run {
            Logger2.w("ServerTtsEngine", "未绑定书籍，无法请求云端朗读")
            return null
        }

        // A blank id counts as missing and records a non-retryable 1804 failure without calling
        // handleFailure3, so no voice is marked.
        val voiceId = (voiceIdProvider.invoke() as String?)?.takeUnless { it.isBlank() }
            ?: run {
                Logger2.w("ServerTtsEngine", "无可用高品质音色")
                failure = SpeechTtsException(errno = 1804, message = "Selected voice unavailable", retryable = false)
                return null
            }

        // This check sets no new failure, so getFailure keeps reporting the error stored earlier.
        retryAfterModificationInitialization?.let {
            Logger2.w("ServerTtsEngine", "云端朗读本会话不可用 errno=$it")
            return null
        }

        val wavBytes = synthesizeChunk(bId, voiceId, text, FetchOptions(stretchAudio, true))
            ?: return null
        // Speeds within 0.01 of 1.0 skip stretching; for example, 1.005 returns the PCM unchanged.
        if (!stretchAudio || kotlin.math.abs(speed - 1.0f) < 0.01f) return wavBytes
        return timeStretcher(wavBytes, getSampleRate(), speed)
    }
}
