package app.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import app.contact.DeferredAction
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import v9.Logger2 as AppLog

/**
 * The TTS audio output: plays mono 16-bit PCM (given as floats in -1..1) through a streaming
 * [AudioTrack].
 *
 * Writers hold the read lock of [lock] while they write, so several writes may run at once; building,
 * stopping or swapping the track takes the write lock, so a track is never changed under a writer.
 */
class AudioTrackPlayer(
    /** Output rate in Hz; a write at another rate rebuilds the track. */
    @Volatile var sampleRate: Int = DEFAULT_SAMPLE_RATE,
) {
    @Volatile
    var audioTrack: AudioTrack? = null

    val lock = ReentrantReadWriteLock()

    /** False while stopped or once the track has failed; writes then give up at once. */
    @Volatile
    var safeToWrite: Boolean = false

    /** elapsedRealtime of the last write that took samples. */
    @Volatile
    var lastWriteTime: Long = 0L

    /** Samples written to the current track since it was started. */
    @Volatile
    var totalWrittenSamples: Long = 0L

    /**
     * Starts the track (building it on first use or when [rate] differs from the current one) and
     * writes [samples] to it, blocking until they are queued; [onFirstWrite] runs after the first
     * chunk is taken.
     */
    fun play(samples: FloatArray, rate: Int = sampleRate, onFirstWrite: (() -> Unit)? = null): AudioWriteResult {
        lock.write {
            var track = audioTrack
            if (track == null || rate != sampleRate || track.state != AudioTrack.STATE_INITIALIZED) {
                track?.let { releaseTrack(it) }
                sampleRate = rate
                track = try {
                    buildTrack(rate)
                } catch (e: Exception) {
                    AppLog.error(TAG, "AudioTrack create failed: " + e.javaClass.simpleName + ": " + e.message)
                    null
                }
                audioTrack = track
                totalWrittenSamples = 0L
            }
            if (track != null && track.playState != AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    track.play()
                } catch (e: IllegalStateException) {
                    AppLog.error(TAG, "AudioTrack play failed: " + e.message)
                }
            }
            safeToWrite = track != null
        }
        return writePcmData(samples, onFirstWrite)
    }

    /** Stops playback at once, dropping what is queued; the track is kept for the next [play]. */
    fun stop() {
        safeToWrite = false
        lock.write {
            audioTrack?.let { track ->
                try {
                    track.pause()
                    track.flush()
                    track.stop()
                } catch (e: IllegalStateException) {
                    AppLog.warn(TAG, "AudioTrack stop failed: " + e.message)
                }
            }
            totalWrittenSamples = 0L
        }
    }

    /** Stops and frees the track. */
    fun release() {
        safeToWrite = false
        lock.write {
            audioTrack?.let { releaseTrack(it) }
            audioTrack = null
            totalWrittenSamples = 0L
        }
    }

    /**
     * Converts [floatData] to 16-bit samples and writes them in chunks of at most 4096 under the read
     * lock (the first commit's write loop, [DeferredAction]'s audio kind). A null error code means
     * every sample went out; -10001 no track, -10002 not writable, -10003 nothing written, -10004
     * partly written, other codes are AudioTrack's.
     */
    private fun writePcmData(floatData: FloatArray, onFirstWrite: (() -> Unit)?): AudioWriteResult =
        DeferredAction(this, floatData, onFirstWrite, 6).invoke() as AudioWriteResult

    private fun buildTrack(rate: Int): AudioTrack {
        val minBuffer = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        return AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(rate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(maxOf(minBuffer, rate / 5 * 2))
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
    }

    private fun releaseTrack(track: AudioTrack) {
        try {
            track.pause()
            track.flush()
            track.release()
        } catch (e: IllegalStateException) {
            AppLog.warn(TAG, "AudioTrack release failed: " + e.message)
        }
    }

    companion object {
        private const val TAG = "TtsAudioPlayer"
        const val DEFAULT_SAMPLE_RATE = 24000
    }
}
