/*
 * Runs one of many unrelated zero-argument actions on target, chosen by selector, and casts target
 * to whatever type that branch expects, so a target of the wrong type throws ClassCastException.
 * Some branches build and return a value from target, such as a ViewModelStoreOwner, an
 * SQLiteOpenHelper, a video MediaFormat, an input connection or a checked Preferences file. Other
 * branches only change state and return Unit. Any selector above 28 calls a function stored in
 * target.
 */
package app.lambda2

import android.database.sqlite.SQLiteOpenHelper
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.lifecycle.ViewModelStoreOwner

import app.drm.migration.s0_2

import com.pelnetec.talnenia.tools.download.VideoEncoderHolder

import app.ui.sheet2.f2_2

import androidx.compose.runtime.MutableState as c1_2

import io.sentry.SentryLevel
import io.sentry.SentryOptions

import java.io.File
import java.security.cert.X509Certificate

import k3.b0_2

import s2.b2_2
import s2.m0_2

import tw.d0_2
import tw.n0_2
import tw.p0_2
import tw.x_2
import tw.y_2
import tw.z1_2
import tw.z_2

import u2.f0_2

import v2.t1_2

import kotlin.jvm.internal.Lambda

// Zero-argument function whose behaviour is picked by [selector], acting on [target].
class MultiActionFunction0(
    @JvmField val selector: Int,
    @JvmField val target: Any?) : Lambda<Any?>(0), () -> Any?
{
    override fun invoke(): Any? = when (selector) {

        // Branches 0 and 1 call a producer and require its result to be a ViewModelStoreOwner.
        0 -> (((target) as CardLayout).invoke() as ViewModelStoreOwner)

        1 -> (((target) as com.stripe.android.view.a_2).invoke() as ViewModelStoreOwner)

        2 -> run { val state = ((target) as d1.a_2).i
            // Flips the boolean held in the state, so a value of false becomes true.
            state.value = !(state.value as Boolean)
            Unit }

        3 -> run { u2.l.k((target) as d1.b_2)
            Unit }

        4 -> ((((target) as c1_2<Any?>).value) as d1.e_2)

        5 -> run { val node = target as d3.b_2
            node.g = null
            Trace.beginSection("OnPositionedDispatch")
            // The finally block makes sure the trace section is closed even when a() throws.
            try { node.a() } finally { Trace.endSection() }
            Unit }

        6 -> run { val handshake = ((target) as dy.m).e!!
            handshake.a().map { it as X509Certificate } }

        7 -> run { val density = (target as f2_2).c
            // A SheetState with no density attached fails here, before any conversion is done.
            if (density == null) throw IllegalArgumentException("SheetState did not have a density attached. Are you using SheetState with BottomSheetScaffold or ModalBottomSheet component?")
            density.W(125) }

        8 -> run { val config = target as g7.j_2
            val name = config.b
            val helper: SQLiteOpenHelper
            // When a name is set and d is true, the database goes in noBackupFilesDir under its
            // absolute path. Otherwise the name is passed on unchanged, and it may be null.
            if (name != null && config.d) {
                val noBackupFilesDir: File = config.a.noBackupFilesDir
                val file = File(noBackupFilesDir, name)
                helper = g7.i_2(config.a, file.absolutePath,
                    g7.d_2(), config.c, config.e)
            } else helper = g7.i_2(config.a, config.b, g7.d_2(), config.c, config.e)
            helper.setWriteAheadLoggingEnabled(config.g)
            helper }

        9 -> run { (target as VectorPainter).d.value = Unit
            Unit }

        10 -> run { val encoder = target as VideoEncoderHolder
            val muxerConfig = encoder.config as io.sentry.android.replay.video.a_2
            val options = encoder.options as SentryOptions
            val mimeType = muxerConfig.f
            var bitRate = muxerConfig.e
            try {
                val videoCapabilities = (encoder.codec as MediaCodec).codecInfo
                    .getCapabilitiesForType(mimeType).videoCapabilities
                // Only an out-of-range value is changed. For example, a bitrate of 10,000,000
                // against a supported range of 1,000,000..8,000,000 is clamped to 8,000,000.
                if (videoCapabilities.bitrateRange.contains(bitRate) == false) {
                    options.logger.log(SentryLevel.DEBUG, "Encoder doesn't support the provided bitRate: $bitRate, the value will be clamped to the closest one")
                    bitRate = videoCapabilities.bitrateRange.clamp(bitRate)
                }
            } catch (e: Throwable) { options.logger.log(SentryLevel.DEBUG, "Could not retrieve MediaCodec info", e) }
            MediaFormat.createVideoFormat(mimeType, muxerConfig.b, muxerConfig.c).apply {
                // COLOR_FormatSurface tells the encoder to take its input from a Surface instead
                // of from byte buffers.
                setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger("bitrate", bitRate)
                setFloat("frame-rate", muxerConfig.d)
                setInteger("i-frame-interval", 6)
            } }

        11 -> (((target) as io.sentry.android.sqlite.d_2).a.count)

        12 -> ((((target) as io.sentry.util.LogWriterSetup).processName as View).context.getSystemService("input_method") as InputMethodManager)

        13 -> run { val view = (target as b0_2).a

            BaseInputConnection(view, false) }

        14 -> ((target) as n2.d_2).d

        15 -> ((target) as n2.i_2).Q0()

        16 -> run { val job: z1_2 = z1_2(null)
            val context = y_2.a
            // Joins the new job, an s0_2 built from y_2.a, the context value in d and a name
            // element "ktor-okhttp-context" into one context by chaining S.
            bc.a_2.y(job, s0_2(context, 2)).S(((target as or.d_2) as pr.e_2).d.value as x_2).S(z_2("ktor-okhttp-context")) }

        17 -> run { val lock = p5.b0_2.e
            val file = target as File
            // The path is removed from the shared map while holding the same lock object
            // p5.b0_2.e.
            synchronized(lock) { p5.b0_2.d.remove(file.absolutePath) }
            Unit }

        18 -> ((target) as p0_2).dispose()

        19 -> run { n0_2.a
            (target as pr.e_2).c.javaClass
            ax.e_2.c.javaClass
            ax.m.c.j0(4) }

        20 -> (((target) as es.d_2) as es.c_2).d()

        21 -> ((target) as rr.r).c

        22 -> run {
            val holder = target as m0_2
            // Calls l() only while g holds false, and a null c is skipped.
            if (!(holder.g.value as Boolean)) holder.c?.l()
            Unit
        }

        23 -> run { val state = (target as b2_2).a()
            val node = state.a
            val currentCount = ((node.q() as i1.b_2).b as i1.e_2).c
            // Slots are flagged only when the stored count n differs from the node's current
            // count.
            if (state.n != currentCount) {
                val entries = state.f
                val values = entries.c
                val metadata = entries.a
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) for (index in 0..lastIndex) {
                    var slot = metadata[index]
                    // A byte keeps its high bit only when that bit is set and the next lower bit
                    // is clear. When all eight bytes match, the group is skipped.
                    val mask = (slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L
                    if (mask != -9187201950435737472L) {
                        // A group that is not the last one scans 8 slots, because (negative).inv()
                        // ushr 31 is 0. The last group, where index equals lastIndex, scans 7,
                        // because (-1) ushr 31 is 1.
                        val slotsInGroup = 8 - (index - lastIndex).inv().ushr(31)
                        for (offset in 0 until slotsInGroup) {
                            // a low byte under 0x80 marks an occupied slot
                            if ((slot and 255L) < 128L) (values[(index shl 3) + offset] as m0_2).d = true
                            slot = slot shr 8
                        }
                        // A shorter group can only be the last one, so the scan stops there.
                        if (slotsInGroup != 8) break
                    }
                    if (index == lastIndex) break
                }
                when {
                    // A node with j set is passed to q0 unless x() is true. Otherwise the node is
                    // passed to s0 when A() is false.
                    node.j != null -> if (!node.x()) f0_2.q0(node, false, 7)
                    !node.A() -> f0_2.s0(node, false, 7)
                }
            }
            Unit
        }

        24 -> run { val file = (target as FileProducer).invoke() as File
            // A name with no dot gets the default and also fails, so "settings" is rejected as
            // well as "settings.json".
            if (file.name.substringAfterLast('.', "") != "preferences_pb") { val s = "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
                throw IllegalStateException(s.toString()) }
            file.absoluteFile }

        25 -> run { val delegate = (target as f0_2).t()
            delegate.p.A = true
            // A is always set on p, but u is set only when q is not null.
            delegate.q?.u = true
            Unit }

        26 -> run { d0_2.k((target as v2.m0_2).c, null)
            Unit }

        // Selector 27 does nothing and returns Unit.
        27 -> run {  }

        28 -> run { val store = (target as t1_2).a.b as androidx.lifecycle.k_2
            // Because of the b flag, the store is entered at most once. If c is already set,
            // q1.a_2.a is called with the message before b() runs again.
            if (!store.b) {
                if (store.c) q1.a_2.a("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                store.b()
                store.c = true
            }
            Unit }

        else -> run { ((target as kotlin.jvm.internal.b0_2).a as () -> Any?).invoke()
            Unit }
    }
}
