package app.tts6

import kotlin.math.roundToInt

/** Changes the speed of decoded speech without changing its pitch (see [stretch]). */
internal object TimeStretcher {

    /**
     * [samples] at [sampleRate] Hz played [speed] times as fast. Empty input, a speed of zero or
     * less, a speed within 0.001 of 1, or input shorter than two frames comes back unchanged.
     */
    fun stretch(samples: FloatArray, sampleRate: Int, speed: Float): FloatArray {
        var src = samples
        // Time-stretch by overlap-adding Hann-windowed frames, each shifted within a small
        // search range to the position that best correlates with the previous frame.
        if (src.isNotEmpty() && sampleRate > 0 && !(speed <= 0.0f) && !(Math.abs(speed - 1.0f) < 0.001f)) {
            // 25 ms of samples rounded down to an even count; at 44100 Hz that is 1102, and at
            // least 64.
            var frameSize = sampleRate * 25 / 1000 and 1.inv()
            if (frameSize < 64) {
                frameSize = 64
            }
            // Input shorter than two frames is returned unchanged.
            if (src.size >= frameSize * 2) {
                // Hop of half a frame gives 50% overlap between frames.
                val hopSize = frameSize / 2
                var searchRadius = 1
                // 8 ms search radius, at least 1 sample; 352 samples at 44100 Hz.
                val radius = sampleRate * 8 / 1000
                if (radius >= 1) {
                    searchRadius = radius
                }
                // For example, 10000 samples at speed 2 give 5000, but never less than one
                // frame.
                var outputLength = (src.size / speed).roundToInt()
                if (outputLength < frameSize) {
                    outputLength = frameSize
                }
                val window = FloatArray(frameSize)
                for (k in 0 until frameSize) {
                    // Hann window: 0 at both ends and 1 in the middle.
                    window[k] = (0.5 - Math.cos(k * 6.283185307179586 / (frameSize - 1)) * 0.5).toFloat()
                }
                // One extra frame of room, because the last frame may start just before
                // outputLength.
                val bufferLength = outputLength + frameSize
                val mixed = FloatArray(bufferLength)
                val weights = FloatArray(bufferLength)
                val lastStart = src.size - frameSize
                var previousStart = -1
                var outPos = 0
                while (outPos < outputLength) {
                    var start = (outPos * speed).roundToInt().coerceIn(0, lastStart)
                    if (previousStart >= 0) {
                        // Where the previous frame would continue one hop later; candidates
                        // are scored by dot product against its next hopSize samples.
                        val reference = previousStart + hopSize
                        if (reference >= 0 && reference + hopSize <= src.size) {
                            var candidate = start - searchRadius
                            if (candidate < 0) {
                                candidate = 0
                            }
                            var end = start + searchRadius
                            if (end > lastStart) {
                                end = lastStart
                            }
                            if (candidate <= end) {
                                var best = Float.NEGATIVE_INFINITY
                                while (true) {
                                    var score = 0.0f
                                    for (k in 0 until hopSize) {
                                        score = src[candidate + k] * src[reference + k] + score
                                    }
                                    // Strict comparison keeps the earliest of equal-scoring
                                    // candidates.
                                    if (score > best) {
                                        start = candidate
                                        best = score
                                    }
                                    if (candidate == end) {
                                        break
                                    }
                                    candidate++
                                }
                            }
                        }
                    }
                    previousStart = start
                    for (k in 0 until frameSize) {
                        val index = outPos + k
                        mixed[index] = src[previousStart + k] * window[k] + mixed[index]
                        // Window sums are collected so the overlap gain can be divided out
                        // afterwards.
                        weights[index] += window[k]
                    }
                    outPos += hopSize
                }
                src = FloatArray(outputLength)
                for (k in 0 until outputLength) {
                    val weight = weights[k]
                    // Near-zero weights are left undivided, so samples with almost no window
                    // coverage are not blown up.
                    src[k] = if (weight > 0.001f) mixed[k] / weight else mixed[k]
                }
            }
        }
        return src
    }
}
