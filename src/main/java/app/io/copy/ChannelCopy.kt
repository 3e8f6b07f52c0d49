/*
 * Reads the receiver chunk by chunk inside the block passed to g5_2.G and reports a running byte
 * total after each chunk. It also unwraps nested CancellationException chains down to their
 * underlying cause.
 */
package app.io.copy

import at.h_2
import com.google.android.gms.internal.measurement.g5_2
import app.reporting.FlagProvider
import io.ktor.utils.io.o_2
import io.ktor.utils.io.r
import java.util.concurrent.CancellationException
import ss.b_2
import tw.a1_2

val copyPool = FlagProvider(4)

val readPool = FlagProvider(4)

val writePool = FlagProvider(4)

val tempPool = FlagProvider(4)

val spillPool = FlagProvider(4)

/**
 * 把当前通道的内容复制到新的写通道，每写入一块回调一次进度（已写字节数，总长度或 -1）。
 */
fun r.copyChannelAsync(context: h_2, size: Long?, onComplete: suspend (Long, Long) -> Unit): o_2 {
    val src = this
    return g5_2.G(a1_2.a, context, true) {
        val buffer: ByteArray = b_2.a.y()
        try {
            // A null size is reported as -1, so onComplete always receives a Long limit.
            val limit = size ?: -1L
            var copied = 0L

            while (!src.p()) {
                val count = src.u(buffer, 0, buffer.size)
                app.util.P(buffer, count)
                // The total is cumulative: chunks of 8 then 5 bytes give callbacks with 8, then
                // 13.
                copied += count

                onComplete(copied, limit)
            }
            val cause = src.o()
            a.j(cause)
            if (cause == null && copied == 0L) onComplete(copied, limit) // 空源也回调一次
        } finally {
            // Runs in finally, so the buffer from b_2.a.y() reaches b_2.a.s0 even when a read or
            // onComplete throws.
            b_2.a.s0(buffer)
        }
    }.b
}

/**
 * Follows causes past each CancellationException and returns the first other cause; if the chain
 * ends in null or in a self-referencing cause, the original t is returned.
 */
internal fun unwrapCancellation(t: Throwable): Throwable {
    var cause = t
    while (cause is CancellationException) {
        val next = cause.cause
        if (next == null || cause == next) return t
        cause = next
    }
    return cause
}
