package app.contact

import android.os.SystemClock
import app.audio.AudioTrackPlayer
import app.audio.AudioWriteResult
import app.core2.TaggedHolder
import app.counter.Releasable
import app.counter.TaggedCounter
import app.holder.AppStateHolder
import app.tts4.SdkInitializer
import v9.Logger2 as AppLog
import app.network.RequestContext
import app.payment.GooglePayHelper
import app.publication.Layout
import direction.Publication
import app.reader.ReaderLayout
import app.request.SessionAttributes
import app.image.SdkConfig
import app.server.TtsServerLifecycleHelper
import app.store.StripePaymentFragment
import app.vault.SessionGuard
import app.vault.SessionOwner
import app.vault.UserScope
import com.pelnetec.talnenia.base.APP
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import p67.fox.Client

class DeferredAction(
    private val receiver: Any?,
    private val extra: Any?,
    private val owner: Any?,
    private val kind: Int,
) : Function0<Any?> {

    constructor(receiver: SessionOwner?, owner: AppStateHolder, extra: SessionOwner?) : this(receiver, extra, owner, 0)

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val current = receiver as SessionOwner?
            val holder = owner as AppStateHolder
            val config = holder.store as SdkConfig
            val candidate = extra as SessionOwner?
            if (current != null && SessionGuard.isOwnerCurrent(current, config.preferences)
                || !SessionGuard.isOwnerCurrent(candidate, config.preferences)
                && SessionGuard.matchesGeneration(candidate, config.preferences)
            ) {
                holder.buildReadingPositions()
            } else {
                null
            }
        }
        1 -> {
            val helper = receiver as GooglePayHelper
            val fragment = extra as StripePaymentFragment
            val scope = owner as UserScope
            val sheet = helper.sheet
            val activity = helper.activity
            // True only while this fragment is the shown sheet, the activity is alive and the
            // scope is current.
            sheet == fragment && !activity.isDestroyed && !activity.isFinishing && scope.isCurrent
        }
        2 -> {
            val releasable = receiver as Releasable
            val holder = extra as TaggedHolder
            val tag = owner as IntRef
            // Release runs before the counter update, whether or not the tag matches.
            releasable.release()
            val counter = holder.counter as TaggedCounter
            val expected = tag.element
            var value: Int
            // Decrement only while the 4-bit tag in bits 27-30 still matches
            do {
                value = counter.get()
            } while (!counter.compareAndSet(value, if (value ushr 27 and 0xF == expected) value - 1 else value))
            Unit
        }
        3 -> {
            val configRef = receiver as ObjectRef<Any?>
            val server = extra as String
            val app = owner as APP
            val config = (SdkInitializer.current().config.value as SdkConfig).preferences.proxyConfig()
            val opaqueEntry = (SdkInitializer.current().config.value as SdkConfig).preferences.proxyOpaqueEntry()
            var opaque = "CiBHyrHiJlwq/GGm4Wn5nUZ6vXs1mXjvbQ7y02CZzDA9VRIgcHnu/a7seQHGbs+9LQUFufpUAWl6OQhcyHk7dDx1ToE="
            // The built-in value is used unless the stored entry has type 4 and a non-empty
            // opaque.
            if (opaqueEntry != null && opaqueEntry.type == 4 && opaqueEntry.opaque.length > 0) {
                opaque = opaqueEntry.opaque
            }
            // Set before the server starts, so the caller keeps the config even if Client.f
            // throws.
            configRef.element = config
            TtsServerLifecycleHelper.log(
                "Start proxy server with CFT " + TtsServerLifecycleHelper.describe(
                    "config",
                    config
                ) + " " + TtsServerLifecycleHelper.describe("opaque", opaque) + (if (server.length > 0) " , server from QR Code " + TtsServerLifecycleHelper.describe(
                    "server",
                    server
                ) else ""),
                false
            )
            // An empty server string is passed as null.
            if (server.length == 0) {
                Client.f(config, opaque, null)
            } else {
                Client.f(config, opaque, server)
            }
            TtsServerLifecycleHelper.log("The server started successfully, reset SDKSingleton to use proxy", false)
            // The reset runs only after Client.f returns normally.
            SdkInitializer.reset(app)
            Unit
        }
        4 -> {
            val scope = receiver as UserScope?
            val response = extra as RequestContext
            val config = owner as SdkConfig
            scope?.ensureCurrent()
            val sessionOwner =
                response.call().request().attributes.getOrNull(SessionAttributes.sessionOwnerKey) as SessionOwner?
            if (sessionOwner != null) {
                // A request whose owner is no longer current is cancelled. It returns Unit with a
                // current owner and null with no owner.
                if (!SessionGuard.isOwnerCurrent(
                        sessionOwner,
                        config.preferences
                    )
                ) {
                    throw CancellationException("request session changed")
                }
                Unit
            } else {
                null
            }
        }
        5 -> {
            val fragment = receiver as EpubNavigatorFragment
            val publication = extra as Publication
            val layout = owner as Layout
            // requireActivity throws IllegalStateException if the fragment is not attached.
            val application = fragment.requireActivity().application
            val config = fragment.h
            val initialPreferences = fragment.d
            val listener = fragment.e
            val defaults = fragment.g
            ReaderLayout(application, publication, config, initialPreferences, layout, listener, defaults)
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
                    // -10001 means no track exists yet.
                    AudioWriteResult(floatData.size, 0, false, -10001)
                } else {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val length = floatData.size
                    val samples = ShortArray(length)
                    for (index in 0 until length) {
                        // toInt truncates toward zero and then clamps. Example: 0.5 gives 16383,
                        // and 1.5 gives 49150, clamped to 32767.
                        samples[index] = (floatData[index] * 32767.0f).toInt().coerceIn(-32768, 32767).toShort()
                    }
                    var written = 0
                    // The read lock is held for the whole write loop.
                    player.lock.readLock().lock()
                    try {
                        // If the track was swapped since it was read, nothing is written.
                        if (player.audioTrack == track) {
                            var offset = 0
                            var started = false
                            while (true) {
                                if (offset < length) {
                                    if (!player.safeToWrite) {
                                        break
                                    }
                                    val remaining = length - offset
                                    // Writes go in chunks of at most 4096 samples. Example: 10000
                                    // samples take 4096, 4096 and 1808 when each write is full. A
                                    // partial write advances by its count.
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
                                            // AudioTrack.ERROR (-1) and ERROR_DEAD_OBJECT (-6)
                                            // mark the player unusable and keep the earlier code.
                                            // Other negative codes are returned as the error.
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
                                            // A zero-length write stops the loop with -10003.
                                            errorCode = -10003
                                            AppLog.warn(
                                                "TtsAudioPlayer",
                                                "AudioTrack \u5199\u5165\u8fd4\u56de 0\uff0c\u505c\u6b62\u5f53\u524d\u5199\u5165"
                                            )
                                        }
                                        break
                                    }
                                }
                                // Reached only once offset reaches length, including empty input.
                                // The null code marks success.
                                errorCode = null
                                break
                            }
                        }
                        if (written > 0) {
                            // Only samples actually written are counted, even on partial failure.
                            player.totalWrittenSamples += written.toLong()
                        }
                    } finally {
                        player.lock.readLock().unlock()
                    }
                    val cost = SystemClock.elapsedRealtime() - elapsedRealtime
                    // Time includes waiting for the lock and is logged at 300 ms or more.
                    if (cost >= 300L) {
                        io.sentry.android.core.n_2.d(
                            "TtsAudioPlayer",
                            "writePcmData slow: cost=" + cost + "ms, samples=" + length + ", written=" + written
                        )
                    }
                    val complete = length <= 0 || written == length && errorCode == null
                    // An incomplete write reports its error code. Failing that, it reports -10004
                    // if some samples went out, or -10003 if none did.
                    val resultCode = if (complete) null else errorCode ?: if (written > 0) -10004 else -10003
                    if (!complete) {
                        // Track queries may throw. The defaults 1 and 0 keep the log line going.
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
