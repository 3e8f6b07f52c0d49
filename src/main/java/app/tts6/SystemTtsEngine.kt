/*
 * Wraps the Android TextToSpeech service as a blocking engine that turns text into float PCM.
 * initialize waits up to 5 s for the engine's init callback and requires Chinese language support.
 * synthesize2 writes each utterance to a temporary WAV file, waits on a latch that a progress
 * listener releases, then parses the file's RIFF chunks into mono samples. The fields latch,
 * pendingUtteranceId and cancelled are shared by the synthesizing thread, stop() and that
 * listener. A chosen voice is only recorded by setVoiceName; applyVoice applies it lazily before
 * synthesis.
 */
package app.tts6

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import v9.Logger2
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 系统 TTS 引擎实现
 *
 * 基于 Android 系统 TextToSpeech API，
 * 通过 synthesizeToFile 将文本合成为 WAV 文件，
 * 再解析为 PCM Float 数组供统一音频主链使用。
 */
class SystemTtsEngine(
    private val context: Context
) : TtsEngine2, TtsVoiceProvider {

    /**
     * Only initialize assigns this, and only after the engine has reported success and accepted a
     * Chinese locale.
     */
    var tts: TextToSpeech? = null
        private set
    /**
     * Volatile so that isInitialized, called from other threads, sees the value initialize writes.
     */
    @Volatile
    private var ttsReady = false
    /**
     * The latch of the synthesis in flight, or null. stop() counts it down to wake the waiting
     * thread before the 30 s timeout.
     */
    @Volatile
    private var latch: CountDownLatch? = null
    /**
     * The id of the synthesis in flight. releaseUtterance clears the shared state only when this
     * still holds its own id.
     */
    @Volatile
    private var pendingUtteranceId: String? = null
    /**
     * Set by stop and checked right after the wait. An early-released synthesis then returns null
     * without reading a partial file. Each new synthesis resets it to false.
     */
    @Volatile
    internal var cancelled = false
    private var voiceName: String? = null
    /**
     * Caches the voice name last set on the engine so applyVoice can skip repeat calls.
     * setVoiceName resets it to null, which forces the next apply.
     */
    private var appliedVoiceName: String? = null
    /**
     * This class sets it to an invalid-request failure when the voice can't be applied and to a
     * timed-out failure when the wait expires. A successful parse clears it to null. Other failure
     * paths here leave it unchanged.
     */
    @Volatile
    internal var lastResult: LocalSynthesisFailure? = null
    /**
     * Stays 22050 until a parsed WAV reports a positive rate. After that, getSampleRate reports
     * the rate of the most recently decoded file.
     */
    private var sampleRate: Int = 22050

    override val engineId: String = "system_tts"

    override fun isInitialized(): Boolean = ttsReady && tts != null

    /**
     * Synchronized so that two concurrent callers cannot both build and bind a TextToSpeech
     * instance.
     */
    @Synchronized
    override fun initialize(): Boolean {
        // Refuses to start when TtsPackageFilter rejects the default engine package. Before tts is
        // set, that package comes from the secure setting.
        if (TtsPackageFilter.isLenovoEngine(getDefaultEngine())) {
            return false
        }
        if (ttsReady && tts != null) {
            Logger2.warn("SystemTtsEngine", "系统 TTS 已初始化")
            return true
        }

        return try {
            val initLatch = CountDownLatch(1)
            val initSuccess = AtomicBoolean(false)

            val ttsInstance = TextToSpeech(context) { status ->
                // The flag is set before countDown, so the waiter released by await sees it; the
                // latch is counted down on failure too.
                if (status == TextToSpeech.SUCCESS) initSuccess.set(true)
                initLatch.countDown()
            }

            // A timeout and a reported failure are treated alike. The half-built instance is shut
            // down so it does not stay bound.
            val completed = initLatch.await(5000, TimeUnit.MILLISECONDS)
            if (!completed || !initSuccess.get()) {
                Logger2.error("SystemTtsEngine", "系统 TTS 初始化失败或超时")
                ttsInstance.shutdown()
                return false
            }

            // Tries zh-CN first, then plain zh. Only missing-data or not-supported results count
            // as failure, so country-level availability is accepted.
            val langResult = ttsInstance.setLanguage(Locale.CHINA)
            if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                val fallbackResult = ttsInstance.setLanguage(Locale.CHINESE)
                if (fallbackResult == TextToSpeech.LANG_MISSING_DATA || fallbackResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Logger2.error("SystemTtsEngine", "系统 TTS 不支持中文")
                    ttsInstance.shutdown()
                    return false
                }
            }

            // tts is assigned before ttsReady is set and before applyVoice runs, because
            // applyVoice reads tts. A voice that fails here leaves appliedVoiceName unset, so
            // synthesize2 tries it again.
            tts = ttsInstance
            ttsReady = true
            applyVoice()
            Logger2.info(
                "SystemTtsEngine",
                "系统 TTS 初始化成功，语言=${ttsInstance.language}, defaultEngine=${ttsInstance.defaultEngine}, selectedVoiceName=$voiceName"
            )
            true
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "系统 TTS 初始化异常: ${e.message}")
            false
        }
    }

    override fun synthesize2(speed: Float, text: String): FloatArray? {
        if (TtsPackageFilter.isLenovoEngine(getDefaultEngine())) {
            return null
        }
        val textToSpeech = tts
        if (textToSpeech == null || !ttsReady) {
            Logger2.error("SystemTtsEngine", "系统 TTS 未初始化，无法合成")
            return null
        }
        if (!applyVoice()) {
            lastResult = LocalSynthesisFailure(errorCode = TextToSpeech.ERROR_INVALID_REQUEST, timedOut = false)
            return null
        }

        // The temp file is created outside the try, so a failure here reaches the caller as an
        // exception instead of a null result.
        val outputFile = File.createTempFile("tts_system_", ".wav", context.cacheDir)

        return try {
            // 系统 TTS 语速按传入 speed 的 0.9 倍设置
            textToSpeech.setSpeechRate(speed * 0.9f)

            val callbackLatch = CountDownLatch(1)
            val callbackSuccess = AtomicBoolean(false)
            // The id is based on nanoTime and unique per call. This lets callbacks and
            // releaseUtterance tell this utterance from an earlier one.
            val currentUtteranceId = "synth_${System.nanoTime()}"
            // The latch and id are published before synthesis starts, so a stop() that arrives
            // during synthesizeToFile can still release this wait.
            latch = callbackLatch
            pendingUtteranceId = currentUtteranceId
            cancelled = false

            try {
                // The listener is replaced on every call. It receives this call's id, flag and
                // latch so it can signal just this utterance.
                textToSpeech.setOnUtteranceProgressListener(
                    SystemTtsListener(currentUtteranceId, callbackSuccess, callbackLatch, this)
                )

                val params = Bundle()
                val result = textToSpeech.synthesizeToFile(text, params, outputFile, currentUtteranceId)
                // Returning here still runs both finally blocks, so the utterance state is
                // released and the temp file is deleted.
                if (result == TextToSpeech.ERROR) {
                    Logger2.error("SystemTtsEngine", "系统 TTS 发起合成失败")
                    return null
                }

                val completed = callbackLatch.await(30000, TimeUnit.MILLISECONDS)
                // Checked before the completion result. A wait cut short by stop() then counts as
                // an interruption and does not record a timeout.
                if (cancelled) {
                    Logger2.info("SystemTtsEngine", "系统 TTS 合成被主动中断")
                    return null
                }
                // When the callback arrived but reported failure, lastResult is not set here.
                if (!completed || !callbackSuccess.get()) {
                    Logger2.error("SystemTtsEngine", "系统 TTS 合成失败或超时")
                    if (!completed) {
                        lastResult = LocalSynthesisFailure(errorCode = null, timedOut = true)
                    }
                    return null
                }

                lastResult = null
                readWavSamples(outputFile)
            } finally {
                // Runs on every exit from the inner block, including exceptions, so a later call
                // never waits on this latch.
                releaseUtterance(currentUtteranceId, callbackLatch)
            }
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "系统 TTS 合成异常: ${e.message}")
            null
        } finally {
            // The WAV has already been fully read into memory by this point, so deleting it is
            // safe for the result.
            outputFile.delete()
        }
    }

    override fun getSampleRate(): Int = sampleRate

    /**
     * cancelled is set before countDown. That way the thread released from await already sees the
     * flag when it checks it. Does nothing when initialize never succeeded.
     */
    override fun stop() {
        tts?.let {
            cancelled = true
            runCatching { it.stop() }.exceptionOrNull()?.let { e ->
                Logger2.error("SystemTtsEngine", "停止系统 TTS 朗读失败: ${e.message}")
            }
            latch?.countDown()
        }
    }

    /**
     * 获取系统默认 TTS 引擎包名
     *
     * 优先取 TextToSpeech.defaultEngine，
     * 否则读取 Settings.Secure 中的 tts_default_synth。
     */
    override fun getDefaultEngine(): String? {
        return try {
            // A blank string from either source is treated like null. Any exception yields null.
            tts?.defaultEngine?.takeIf { it.isNotBlank() }
                ?: Settings.Secure.getString(context.contentResolver, "tts_default_synth")
                    ?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "获取默认 TTS 引擎包名失败: ${e.message}")
            null
        }
    }

    /**
     * Returns 0 when no default engine is known or the package lookup fails. On API 28 and above
     * it uses longVersionCode.
     */
    fun getEngineVersionCode(): Long {
        val engineId = getDefaultEngine() ?: return 0L
        return runCatching {
            val packageInfo = context.packageManager.getPackageInfo(engineId, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        }.getOrDefault(0L)
    }

    /**
     * Returns true when no voice is chosen or the chosen one is already applied. "system_default"
     * resets the engine to zh-CN. Any other name must match an entry in the engine's voice list
     * exactly.
     */
    private fun applyVoice(): Boolean {
        val targetVoiceName = voiceName ?: return true
        if (targetVoiceName == appliedVoiceName) {
            return true
        }

        val ttsEngine = tts ?: return false
        return try {
            if (targetVoiceName == "system_default") {
                val langResult = ttsEngine.setLanguage(Locale.CHINA)
                // Negative results are the missing-data and not-supported codes.
                if (langResult < 0) {
                    return false
                }
            } else {
                val voice = ttsEngine.voices?.firstOrNull { it.name == targetVoiceName }
                if (voice == null) {
                    Logger2.warn("SystemTtsEngine", "未找到所选音色: $targetVoiceName")
                    return false
                }
                // The result of setLanguage is not checked here; only setVoice decides success.
                ttsEngine.setLanguage(voice.locale)
                val setResult = ttsEngine.setVoice(voice)
                if (setResult != TextToSpeech.SUCCESS) {
                    Logger2.warn("SystemTtsEngine", "系统 TTS 拒绝所选音色: $targetVoiceName")
                    return false
                }
            }
            appliedVoiceName = targetVoiceName
            true
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "应用音色失败: ${e.message}")
            false
        }
    }

    /**
     * When a newer synthesis has already replaced the id, only a latch that is still this call's
     * own is cleared. The newer call's id and cancel flag are left alone.
     */
    fun releaseUtterance(utteranceId: String, callbackLatch: CountDownLatch) {
        if (pendingUtteranceId == utteranceId) {
            pendingUtteranceId = null
            latch = null
            cancelled = false
        } else if (latch === callbackLatch) {
            latch = null
        }
    }

    /**
     * 读取 WAV 文件中的 PCM 数据并转换为 Float 数组 (-1.0 ~ 1.0)
     *
     * TTS 系统输出为标准 PCM WAV 格式，结构可能为：
     * - RIFF/WAVE（12 字节）
     * - fmt（可选）
     * - fact（可选）
     * - LIST（可选）
     * - data（音频样本）
     *
     * 本方法遍历 RIFF chunk 定位 fmt 和 data，
     * 解析采样率、声道数、位宽后标准化为 Float PCM。
     */
    private fun readWavSamples(file: File): FloatArray? {
        // 44 bytes is the size of a minimal header, so a file of exactly 44 bytes has no samples.
        if (!file.exists() || file.length() <= 44) {
            Logger2.error("SystemTtsEngine", "WAV 文件无效: ${file.length()} bytes")
            return null
        }

        return try {
            RandomAccessFile(file, "r").use { raf ->
                // 校验 RIFF / WAVE 文件头
                val riffBytes = ByteArray(4)
                raf.readFully(riffBytes)
                val riffHeader = String(riffBytes, Charsets.US_ASCII)
                if (riffHeader != "RIFF") {
                    Logger2.error("SystemTtsEngine", "无效的 WAV 文件: 缺少 RIFF 头, 实际=$riffHeader")
                    return null
                }
                raf.skipBytes(4) // File Size

                val waveBytes = ByteArray(4)
                raf.readFully(waveBytes)
                val waveHeader = String(waveBytes, Charsets.US_ASCII)
                if (waveHeader != "WAVE") {
                    Logger2.error("SystemTtsEngine", "无效的 WAV 文件: 缺少 WAVE 头, 实际=$waveHeader")
                    return null
                }

                // parseWavFormat seeks to offset 12 itself, so the current file position doesn't
                // matter here.
                val wavChunkInfo = parseWavFormat(raf, file.length()) ?: return null
                val dataOffset = wavChunkInfo.dataOffset
                val actualSampleRate = wavChunkInfo.sampleRate
                val chunkSummary = wavChunkInfo.chunkSummary
                val bitsPerSample = wavChunkInfo.bitsPerSample
                val expectedDataSize = wavChunkInfo.dataSize
                val numChannels = wavChunkInfo.channelCount
                if (actualSampleRate > 0) {
                    sampleRate = actualSampleRate
                }

                // The upper bound is 100 MiB, which is 104,857,600 bytes.
                if (expectedDataSize <= 0 || expectedDataSize > 100 * 1024 * 1024) {
                    Logger2.error("SystemTtsEngine", "无效的 WAV 数据大小: $expectedDataSize bytes")
                    return null
                }

                if (bitsPerSample != 16) {
                    Logger2.error(
                        "SystemTtsEngine",
                        "暂不支持的 WAV 位深: bitsPerSample=$bitsPerSample, chunks=$chunkSummary"
                    )
                    return null
                }

                if (numChannels <= 0) {
                    Logger2.error("SystemTtsEngine", "无效的 WAV 声道数: $numChannels")
                    return null
                }

                // 定位到 data 块的 PCM 数据起始位置
                raf.seek(dataOffset)

                // 保护 data chunk size 与文件实际长度的边界
                val availableBytes = maxOf(file.length() - dataOffset, 0L).toInt()
                val readSize = minOf(expectedDataSize, availableBytes)
                val pcmBytes = ByteArray(readSize)
                raf.readFully(pcmBytes)

                if (readSize < expectedDataSize) {
                    Logger2.warn(
                        "SystemTtsEngine",
                        "WAV 数据被截断: expected=$expectedDataSize, actual=$readSize, chunks=$chunkSummary"
                    )
                }

                // For 16-bit stereo, each frame is 2 × 2 = 4 bytes.
                val bytesPerSample = bitsPerSample / 8
                val frameSizeBytes = bytesPerSample * numChannels
                if (frameSizeBytes <= 0 || readSize < frameSizeBytes) {
                    Logger2.error(
                        "SystemTtsEngine",
                        "WAV 帧大小异常: frameSizeBytes=$frameSizeBytes, dataSize=$readSize, chunks=$chunkSummary"
                    )
                    return null
                }

                // Bytes left over after the last whole frame are ignored. For example, 957 bytes
                // of mono data give 478 frames.
                val samplesCount = readSize / frameSizeBytes
                val samples = FloatArray(samplesCount)

                val buffer = ByteBuffer.wrap(pcmBytes).order(ByteOrder.LITTLE_ENDIAN)
                // Each output value is the mean of the frame's channels. Dividing by 32767 maps
                // 32767 to 1.0 and −32768 to about −1.00003.
                for (i in 0 until samplesCount) {
                    var sum = 0f
                    for (ch in 0 until numChannels) {
                        // 16-bit PCM: 常见路径为 16-bit，转换为 -1.0 ~ 1.0
                        sum += buffer.short.toFloat() / Short.MAX_VALUE
                    }
                    samples[i] = sum / numChannels
                }

                Logger2.info(
                    "SystemTtsEngine",
                    "WAV 解析完成: sampleRate=$actualSampleRate, channels=$numChannels, bitsPerSample=$bitsPerSample, frames=$samplesCount"
                )
                samples
            }
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "WAV 解析异常: ${e.message}")
            null
        }
    }

    /**
     * 从 RIFF 头之后（偏移 12）开始遍历 chunk，定位 fmt 和 data。
     * 未出现 fmt 时按 22050Hz、单声道、16-bit 处理。
     */
    private fun parseWavFormat(raf: RandomAccessFile, fileLength: Long): WavChunkInfo? {
        // These defaults remain in effect when no fmt chunk comes before the data chunk.
        var sampleRate = 22050
        var channelCount = 1
        var bitsPerSample = 16
        var dataOffset = -1L
        var dataSize = -1
        var offset = 12L
        val chunks = mutableListOf<String>()

        // The walk continues only while a full 8-byte chunk header (id plus size) fits in the
        // file.
        while (offset + 8 <= fileLength) {
            raf.seek(offset)
            val chunkId = ByteArray(4).also { raf.readFully(it) }.toString(Charsets.US_ASCII)
            // The size is read little-endian as an unsigned 32-bit value widened to Long, so sizes
            // of 2 GiB and above don't turn negative.
            val chunkSize = Integer.reverseBytes(raf.readInt()).toUInt().toLong()
            val chunkDataOffset = raf.filePointer
            chunks += "$chunkId:$chunkSize"
            // The check lets a chunk extend at most one byte past the end of the file.
            if (chunkSize < 0 || chunkDataOffset + chunkSize > fileLength + 1) {
                Logger2.error(
                    "SystemTtsEngine",
                    "WAV chunk 越界: id=$chunkId, size=$chunkSize, fileLength=$fileLength, chunks=${chunks.joinToString()}"
                )
                return null
            }

            when (chunkId) {
                "fmt " -> {
                    if (chunkSize < 16) {
                        Logger2.error("SystemTtsEngine", "WAV fmt chunk 长度非法: $chunkSize")
                        return null
                    }
                    // All fmt fields are little-endian. Any bytes past the first 16, as in the
                    // extensible form, are skipped by seeking to the next chunk.
                    val audioFormat = java.lang.Short.reverseBytes(raf.readShort()).toInt() and 0xFFFF
                    channelCount = java.lang.Short.reverseBytes(raf.readShort()).toInt() and 0xFFFF
                    sampleRate = Integer.reverseBytes(raf.readInt()).toUInt().toInt()
                    raf.skipBytes(4) // ByteRate
                    raf.skipBytes(2) // BlockAlign
                    bitsPerSample = java.lang.Short.reverseBytes(raf.readShort()).toInt() and 0xFFFF
                    // Only PCM (1) and the extensible format (0xFFFE) are accepted. The check runs
                    // after the fields are read but before any of them is used.
                    if (audioFormat != 0x0001 && audioFormat != 0xFFFE) {
                        Logger2.error("SystemTtsEngine", "不支持的 WAV audioFormat: $audioFormat")
                        return null
                    }
                }
                "data" -> {
                    dataOffset = chunkDataOffset
                    dataSize = chunkSize.toInt()
                    // Stops the walk at the first data chunk, so chunks after it are never
                    // examined.
                    break
                }
            }

            // chunk 按偶数字节对齐
            val nextOffset = chunkDataOffset + chunkSize + chunkSize % 2
            offset = nextOffset
        }

        if (dataOffset < 0 || dataSize <= 0) {
            Logger2.error("SystemTtsEngine", "WAV 缺少 data chunk: chunks=${chunks.joinToString()}")
            return null
        }
        return WavChunkInfo(
            sampleRate,
            channelCount,
            bitsPerSample,
            dataOffset,
            dataSize,
            chunks.joinToString()
        )
    }

    // ─── 音色选择 ─────────────────────────────────────

    /**
     * 记录所选音色，实际应用延迟到 initialize / synthesize2 中完成。
     */
    fun setVoiceName(voiceName: String) {
        // A blank name becomes null, which makes applyVoice succeed without touching the engine.
        // The voice applied earlier stays in place.
        this.voiceName = voiceName.takeIf { it.isNotBlank() }
        appliedVoiceName = null
        Logger2.info("SystemTtsEngine", "记录待应用音色: voiceName=${this.voiceName}, ttsReady=$ttsReady")
    }

    /**
     * 用所给音色试合成一段短文本，判断该音色是否可用；结束后恢复原音色。
     */
    fun probeVoice(voice: Voice): Boolean {
        if (TtsPackageFilter.isLenovoEngine(getDefaultEngine())) {
            return false
        }
        val ttsEngine = tts ?: return false
        val probeFile = File.createTempFile("tts_probe_", ".wav", context.cacheDir)
        // The current voice is saved so it can be restored in finally, whether or not the probe
        // succeeds.
        val previousVoice = ttsEngine.voice
        return try {
            ttsEngine.setLanguage(voice.locale)
            ttsEngine.setVoice(voice)
            val probeLatch = CountDownLatch(1)
            val probeSuccess = AtomicBoolean(false)
            val probeUtteranceId = "probe_${System.nanoTime()}"
            // This replaces the progress listener. The next synthesize2 installs its own.
            ttsEngine.setOnUtteranceProgressListener(
                UtteranceWaitListener(probeUtteranceId, probeSuccess, probeLatch)
            )
            ttsEngine.synthesizeToFile("测试", Bundle(), probeFile, probeUtteranceId)
            // The probe passes only when the callback arrives within 5 s, reports success, and the
            // file holds more than a 44-byte header. The result of synthesizeToFile isn't checked,
            // so a rejected request fails by timeout after 5 s.
            probeLatch.await(5000, TimeUnit.MILLISECONDS) && probeSuccess.get() && probeFile.length() > 44
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "探测音色异常: ${voice.name}, ${e.message}")
            false
        } finally {
            probeFile.delete()
            if (previousVoice != null) {
                ttsEngine.setLanguage(previousVoice.locale)
                ttsEngine.setVoice(previousVoice)
            }
        }
    }

    companion object {
        // 粤语（香港）locale
        private val CANTONESE_LOCALE: Locale = Locale.forLanguageTag("yue-HK")
        /**
         * These are ISO 639 codes for Chinese, compared against each voice locale's language in
         * lowercase.
         */
        private val CHINESE_LANGUAGES = setOf("zh", "zho", "yue", "cmn")
    }

    /**
     * 返回系统中所有中文语音列表（含粤语），按语音名排序。
     *
     * 首次获取为空时等待 500ms 后重试一次。
     */
    fun getChineseVoices(): List<Voice> {
        val ttsEngine = tts ?: run {
            Logger2.warn("SystemTtsEngine", "系统 TTS 未初始化，无法获取语音列表")
            return emptyList()
        }
        return try {
            // An empty or null voice list triggers one retry after blocking the calling thread for
            // 500 ms.
            val allVoices = ttsEngine.voices?.takeIf { it.isNotEmpty() }
                ?: run { Thread.sleep(500); ttsEngine.voices }
            // A list that is still null after the retry yields an empty result.
            allVoices
                ?.filter { it.locale.language.lowercase() in CHINESE_LANGUAGES }
                ?.sortedBy(Voice::getName)
                .orEmpty()
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "获取中文/粤语语音列表失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 检测设备是否支持粤语合成
     *
     * isLanguageAvailable(CANTONESE_LOCALE) >= 0 即视为支持。
     */
    fun isCantoneseSupported(): Boolean {
        val ttsEngine = tts ?: return false
        return try {
            // The engine's availability codes are non-negative when the language, country or
            // variant is available and negative when data is missing or the language is
            // unsupported.
            val localeSupported = ttsEngine.isLanguageAvailable(CANTONESE_LOCALE)
            (localeSupported >= 0).also { supported ->
                Logger2.info("SystemTtsEngine", "粤语 locale 支持检测: result=$localeSupported, supported=$supported")
            }
        } catch (e: Exception) {
            Logger2.error("SystemTtsEngine", "检测粤语 locale 支持失败: ${e.message}")
            false
        }
    }
}
