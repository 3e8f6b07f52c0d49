/*
 * Decodes a compressed audio track into mono float PCM by pumping extractor samples through a
 * MediaCodec in one synchronous loop. Input is fed until the extractor runs dry, then
 * end-of-stream is queued, and output is drained until the codec flags end-of-stream. Each output
 * buffer is downmixed into a growing float array. A format change updates the sample rate, channel
 * count and encoding used for later buffers. The caller must select the track and configure and
 * start the codec beforehand; this method does not release either object.
 */
package voice

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import data.CachedTtsAudio
import v9.Logger2 as Logger
import java.nio.ByteOrder
import java.util.Arrays
import kotlin.math.max

/**
 * The server TTS audio decoder; the companion holds the decoding helper.
 */
class MediaCodecServerTtsAudioDecoder {

    companion object {
        private const val TAG = "MediaCodecServerTtsAudioDecoder"
        /**
         * Each dequeue waits at most 10 ms, so the 500-poll idle limit spends about five seconds
         * waiting on output before giving up.
         */
        private const val TIMEOUT_US = 10_000L

        @JvmStatic
        fun decodeToPcm(
            extractor: MediaExtractor, 
            codec: MediaCodec, 
            format: MediaFormat
        ): CachedTtsAudio? {
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // Clamping to at least 1 keeps the frame count and averaging from dividing by zero.
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT).coerceAtLeast(1)
            var pcmFormat = if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                format.getInteger(MediaFormat.KEY_PCM_ENCODING)
            } else {
                android.media.AudioFormat.ENCODING_PCM_16BIT
            }
            
            // Starts with room for 96,000 samples and grows when a buffer would overflow it.
            var pcmOut = FloatArray(16000 * 6)
            var pcmOutIndex = 0
            
            val bufferInfo = android.media.MediaCodec.BufferInfo()
            var isEos = false
            var inputEosSent = false
            // Counts consecutive output polls that yield neither a buffer nor a format change. It
            // resets to zero whenever a buffer arrives.
            var noOutputCounter = 0

            while (!isEos) {
                if (!inputEosSent) {
                    val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inputIndex >= 0) {
                        val inputBuffer = codec.getInputBuffer(inputIndex)
                        // A missing input buffer is treated the same as an exhausted extractor.
                        val sampleSize = inputBuffer?.let { extractor.readSampleData(it, 0) } ?: -1
                        if (sampleSize < 0) {
                            // A zero-length buffer carrying the end-of-stream flag tells the codec
                            // no more input follows. After this, the loop only drains output.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputEosSent = true
                        } else {
                            // The presentation time is read from the extractor before advance
                            // moves it to the next sample.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }

                val outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                if (outIndex >= 0) {
                    val outBuffer = codec.getOutputBuffer(outIndex)
                    if (outBuffer != null && bufferInfo.size > 0) {
                        // Limits the view to the valid bytes and uses native byte order, the order
                        // the decoder writes in.
                        outBuffer.position(bufferInfo.offset)
                        outBuffer.limit(bufferInfo.offset + bufferInfo.size)
                        outBuffer.order(ByteOrder.nativeOrder())

                        // Interleaved frames are averaged down to a single mono sample each.
                        if (pcmFormat == android.media.AudioFormat.ENCODING_PCM_FLOAT) {
                            val floatBuf = outBuffer.asFloatBuffer()
                            // Integer division drops a trailing partial frame; for example, 7
                            // values over 2 channels give 3 frames.
                            val frameCount2 = floatBuf.remaining() / channels
                            if (pcmOutIndex + frameCount2 > pcmOut.size) {
                                // Grows to double the size or to the exact need, whichever is
                                // larger. For example, size 96,000 with index 95,000 and 2,000 new
                                // frames grows to 192,000.
                                pcmOut = Arrays.copyOf(pcmOut, max(pcmOut.size * 2, pcmOutIndex + frameCount2))
                            }
                            for (i in 0 until frameCount2) {
                                var sum = 0f
                                for (c in 0 until channels) {
                                    val v = floatBuf.get()
                                    sum += v
                                }
                                // Stereo values 0.5 and −0.1 average to 0.2.
                                pcmOut[pcmOutIndex++] = sum / channels.toFloat()
                            }
                        } else {
                            val shortBuf = outBuffer.asShortBuffer()
                            val frameCount2 = shortBuf.remaining() / channels
                            if (pcmOutIndex + frameCount2 > pcmOut.size) {
                                pcmOut = Arrays.copyOf(pcmOut, max(pcmOut.size * 2, pcmOutIndex + frameCount2))
                            }
                            for (i in 0 until frameCount2) {
                                var sum = 0f
                                for (c in 0 until channels) {
                                    // Scales 16-bit samples into [−1, 1): −32768 becomes −1.0 and
                                    // 16384 becomes 0.5.
                                    val v = shortBuf.get() / 32768f
                                    sum += v
                                }
                                pcmOut[pcmOutIndex++] = sum / channels.toFloat()
                            }
                        }
                    }
                    // The buffer is released even when it is empty, so the codec can reuse it.
                    codec.releaseOutputBuffer(outIndex, false)
                    noOutputCounter = 0
                    // The end-of-stream flag stops the loop only after this buffer's samples have
                    // been copied.
                    if (bufferInfo.flags and android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        isEos = true
                    }
                } else if (outIndex == android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Samples already decoded keep the old conversion, and the returned rate is
                    // the last one seen.
                    val outputFormat = codec.outputFormat
                    sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT).coerceAtLeast(1)
                    pcmFormat = if (outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                    } else {
                        android.media.AudioFormat.ENCODING_PCM_16BIT
                    }
                } else {
                    // Any other negative index, such as try-again-later, counts as an idle poll.
                    noOutputCounter++
                    if (noOutputCounter > 500) {
                        Logger.warn(TAG, "mp3 解码长时间无输出，放弃")
                        return null
                    }
                }
            }

            // Trims the array to the samples actually written.
            val pcm = Arrays.copyOf(pcmOut, pcmOutIndex)
            // Returns null when nothing was decoded or the sample rate is not positive.
            return if (pcm.isNotEmpty() && sampleRate > 0) {
                CachedTtsAudio(pcm, sampleRate)
            } else {
                null
            }
        }
    }
}
