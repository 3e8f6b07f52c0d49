package app.tts6

/** WAV 解析结果，携带关键参数和音频数据偏移 */
internal data class WavChunkInfo(
    val sampleRate: Int,
    val channelCount: Int,
    val bitsPerSample: Int,
    val dataOffset: Long,
    val dataSize: Int,
    val chunkSummary: String,
)
