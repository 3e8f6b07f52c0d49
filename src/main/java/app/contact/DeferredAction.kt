/*
 * Runs one of two deferred jobs chosen by kind. Kind 1 checks whether a payment helper is still
 * showing the given fragment, in a live activity, for the current user scope. Any other kind
 * converts a float buffer to 16-bit PCM and writes it to the player's AudioTrack in chunks,
 * holding the player's read lock for the whole loop. That path updates the player's lastWriteTime,
 * totalWrittenSamples and safeToWrite fields and fires the optional callback once, on the first
 * accepted write. It returns an AudioWriteResult with the requested and written counts, a
 * completeness flag and an error code.
 */
package app.contact

import android.os.SystemClock
import app.audio.AudioTrackPlayer
import app.audio.AudioWriteResult
import v9.Logger2 as AppLog
import app.payment.GooglePayHelper
import app.store.StripePaymentFragment
import app.vault.UserScope

/**
 * receiver, extra and owner are untyped and are cast by kind when invoke runs, so objects that
 * don't match the kind throw ClassCastException there, not at construction.
 */
class DeferredAction(
    private val receiver: Any?,
    private val extra: Any?,
    private val owner: Any?,
    private val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        1 -> {
            val helper = receiver as GooglePayHelper
            val fragment = extra as StripePaymentFragment
            val scope = owner as UserScope
            val sheet = helper.sheet
            val activity = helper.activity
            // True only when all four conditions hold; a replaced sheet or a destroyed or
            // finishing activity gives false.
            sheet == fragment && !activity.isDestroyed && !activity.isFinishing && scope.isCurrent()
        }
        else -> {
            val player = receiver as AudioTrackPlayer
            val floatData = extra as FloatArray
            val onFirstWrite = owner as (() -> Unit)?
            var errorCode: Int? = -10002
            if (!player.safeToWrite) {
                AudioWriteResult(floatData.size, 0, false, errorCode)
            } else {
                val track = player.audioTrack
                if (track == null) {
                    AudioWriteResult(floatData.size, 0, false, -10001)
                } else {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val length = floatData.size
                    val samples = ShortArray(length)
                    for (index in 0 until length) {
                        // Scales and clamps to the 16-bit range, and toInt truncates toward zero:
                        // 0.5f gives 16383, -1.0f gives -32767, and 1.5f gives 49150, which clamps
                        // to 32767.
                        samples[index] = (floatData[index] * 32767.0f).toInt().coerceIn(-32768, 32767).toShort()
                    }
                    var written = 0
                    // The read lock is released in finally even if logging or the callback throws;
                    // if audioTrack no longer holds the instance captured above, nothing is
                    // written.
                    player.lock.readLock().lock()
                    try {
                        if (player.audioTrack == track) {
                            var offset = 0
                            var started = false
                            while (true) {
                                // Reaching the end of the buffer is the only path that clears
                                // errorCode; an empty buffer gets there at once.
                                if (offset < length) {
                                    if (!player.safeToWrite) {
                                        break
                                    }
                                    val remaining = length - offset
                                    // Caps each write at 4096 samples; a 10000-sample buffer that
                                    // is fully accepted goes out as 4096, 4096 and 1808.
                                    val chunk = if (remaining <= 0) 0 else remaining.coerceAtMost(4096)
                                    if (chunk > 0) {
                                        val write = try {
                                            track.write(samples, offset, chunk)
                                        } catch (e: Exception) {
                                            AppLog.error(
                                                "TtsAudioPlayer",
                                                "AudioTrack \u5199\u5165\u5f02\u5e38: " + e.javaClass.simpleName + ": " + e.message
                                            )
                                            break
                                        }
                                        // A partial write advances offset by what was accepted,
                                        // and the loop retries the rest.
                                        if (write > 0) {
                                            player.lastWriteTime = SystemClock.elapsedRealtime()
                                            if (!started && write > 0) {
                                                onFirstWrite?.invoke()
                                                started = true
                                            }
                                            offset += write
                                            written += write
                                            continue
                                        }
                                        if (write < 0) {
                                            AppLog.error(
                                                "TtsAudioPlayer",
                                                "AudioTrack \u5199\u5165\u5931\u8d25\uff0c\u9519\u8bef\u7801: " + write
                                            )
                                            // Codes -6 and -1 are not recorded; instead they mark
                                            // the player unwritable for later calls, and errorCode
                                            // keeps its earlier value.
                                            if (write != -6 && write != -1) {
                                                errorCode = write
                                            } else {
                                                player.safeToWrite = false
                                                AppLog.error(
                                                    "TtsAudioPlayer",
                                                    "AudioTrack \u5df2\u4e0d\u53ef\u7528\uff0c\u6807\u8bb0 safeToWrite=false\uff0c\u9519\u8bef\u7801: " + write
                                                )
                                            }
                                        } else {
                                            // A zero-length write ends the loop rather than
                                            // spinning on it.
                                            errorCode = -10003
                                            AppLog.warn(
                                                "TtsAudioPlayer",
                                                "AudioTrack \u5199\u5165\u8fd4\u56de 0\uff0c\u505c\u6b62\u5f53\u524d\u5199\u5165"
                                            )
                                        }
                                        break
                                    }
                                }
                                errorCode = null
                                break
                            }
                        }
                        // Samples are counted even when the buffer was only partly written.
                        if (written > 0) {
                            player.totalWrittenSamples += written.toLong()
                        }
                    } finally {
                        player.lock.readLock().unlock()
                    }
                    // The timing includes the conversion and any wait for the lock; any call
                    // taking 300 ms or more is logged.
                    val cost = SystemClock.elapsedRealtime() - elapsedRealtime
                    if (cost >= 300L) {
                        io.sentry.android.core.AppLog.error(
                            "TtsAudioPlayer",
                            "writePcmData slow: cost=" + cost + "ms, samples=" + length + ", written=" + written
                        )
                    }
                    val complete = length <= 0 || written == length && errorCode == null
                    // Falls back to -10004 when some samples went through, or to -10003 when none
                    // did, only if no error code was recorded.
                    val resultCode = if (complete) null else errorCode ?: if (written > 0) -10004 else -10003
                    if (!complete) {
                        // The state queries are wrapped so a throwing track cannot break the
                        // failure log; they default to 1 and 0.
                        val playState = runCatching { track.playState }.getOrDefault(1)
                        val playbackHead = runCatching { track.playbackHeadPosition }.getOrDefault(0)
                        val sampleRate = player.sampleRate
                        AppLog.error(
                            "TtsAudioPlayer",
                            "AudioTrack \u5199\u5165\u5931\u8d25: requested=" + length + ", written=" + written +
                                ", errorCode=" + resultCode + ", playState=" + playState +
                                ", playbackHead=" + playbackHead + ", sampleRate=" + sampleRate
                        )
                    }
                    AudioWriteResult(length, written, complete, resultCode)
                }
            }
        }
    }
}
