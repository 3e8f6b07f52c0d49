/*
 * Blends the start of each PCM chunk with the saved tail of the chunk before it, using an
 * equal-power sine/cosine curve so joins between segments are smooth. The tail is kept between
 * calls, and each call is synchronized because it reads the tail and then replaces it.
 */
package app.audio

import kotlin.math.cos
import kotlin.math.sin

/**
 * 句子间音频淡入淡出混音器。
 *
 * 在 PCM 段连接处应用相等功率交叉淡入淡出。
 */
class AudioCrossfader(
    private var previousChunk: FloatArray?,
    private val overlapSize: Int, // 重叠样本数
) {
    // 重叠长度为 10 毫秒的样本数
    constructor(sampleRate: Int = 24000) : this(null, sampleRate * 10 / 1000)

    /**
     * 适用于段之间的交叉淡入淡出。
     *
     * @param currentChunk 当前 PCM 样本
     * @return 带有交叉淡入淡出的混合样本
     */
    @Synchronized
    fun crossfade(
        currentChunk: FloatArray,
    ): FloatArray {
        val foundPrevious: FloatArray? = previousChunk

        // A chunk exactly overlapSize long is still mixed, but it is not stored as the next tail.
        if (currentChunk.size > overlapSize) {
            previousChunk = currentChunk.copyOfRange(currentChunk.size - overlapSize, currentChunk.size)
        }

        if (foundPrevious == null || currentChunk.size < overlapSize) {
            return currentChunk
        }

        val result = currentChunk.copyOf()
        // This normally equals overlapSize, for example 240 samples at the default 24000 Hz.
        val overlapSamples = overlapSize.coerceAtMost(foundPrevious.size.coerceAtMost(currentChunk.size))

        for (i in 0 until overlapSamples) {
            // t runs from 1/(n+1) to n/(n+1) and never reaches 0 or 1, and sin²+cos²=1 keeps the
            // power even across the blend.
            val t = (i + 1).toFloat() / (overlapSamples + 1)
            val angle = t * Math.PI / 2
            val fadeCurrent = sin(angle).toFloat()
            val fadePrevious = cos(angle).toFloat()
            val previousValue = foundPrevious[foundPrevious.size - overlapSamples + i]

            result[i] = (previousValue * fadePrevious + currentChunk[i] * fadeCurrent).coerceIn(-1f, 1f)
        }

        return result
    }

}
