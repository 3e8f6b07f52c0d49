/*
 * Runs one of several zero-argument actions on target, chosen by selector. Branches 0 to 3 resolve
 * a lazy ViewModelStoreOwner. Branches 0 and 2 return its store, and branches 1 and 3 return its
 * default creation extras. Branch 4 turns a byte array into a chunk chain and a packet, branch 5
 * copies a packet chunk by chunk, and every other selector closes the packet.
 */
package app.lambda2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner

import java.nio.ByteBuffer

import kotlin.jvm.internal.Lambda

// Zero-argument function whose behaviour is picked by [selector], acting on [target].
class LazyStateFunction0(
    @JvmField val selector: Int,
    @JvmField val target: Any?) : Lambda<Any?>(0), () -> Any?
{
    override fun invoke(): Any? = when (selector) {
        0 -> (((target as kotlin.Lazy<*>).value as ViewModelStoreOwner).viewModelStore)

        // Owners that do not implement HasDefaultViewModelProviderFactory get f6.a_2.b instead of
        // failing.
        1 -> (((target as kotlin.Lazy<*>).value as ViewModelStoreOwner).let { it as? HasDefaultViewModelProviderFactory }?.defaultViewModelCreationExtras ?: f6.a_2.b)

        2 -> (((target as kotlin.Lazy<*>).value as ViewModelStoreOwner).viewModelStore)

        3 -> (((target as kotlin.Lazy<*>).value as ViewModelStoreOwner).let { it as? HasDefaultViewModelProviderFactory }?.defaultViewModelCreationExtras ?: f6.a_2.b)

        4 -> run { val array = target as ByteArray
            val buffer = ByteBuffer.wrap(array, 0, array.size)
            val release = yr.d_2(1)
            val pool = qs.i_2(buffer, release)
            val head = pool.y() as rs.a_2
            // Resets the head chunk so that its readable window runs from b = 0 to c = f before
            // any length is summed.
            head.d = 0
            head.b = 0
            head.c = head.f
            qs.d_2.h
            // total readable bytes over the whole chunk chain
            var length = 0L
            var current = head
            while (true) {
                // Each chunk adds c - b, so chunks with windows 0..10 and 3..8 give 15.
                length += (current.c - current.b).toLong()
                current = current.i() ?: break
            }
            qs.d_2(head, length, pool) }

        5 -> run { val packet = target as qs.d_2
            qs.d_2.h
            val head = packet.p()
            // The head copy starts the new chain, and each later chunk is copied and linked onto
            // the running tail with m, so the copy keeps the source order.
            val copyHead = head.h()
            var next = head.i()
            if (next != null) {
                var tail = copyHead
                do {
                    val copy = next!!.h()
                    tail.m(copy)
                    tail = copy
                    next = next!!.i()
                } while (next != null)
            }
            // The copy takes its length from r() and its pool from the source packet.
            qs.d_2(copyHead, packet.r(), packet.a) }

        else -> run { (target as qs.d_2).close()
            Unit }
    }
}
