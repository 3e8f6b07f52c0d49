/*
 * Copies a byte range between buffers, using a direct array copy when both are array-backed and
 * writable and otherwise a buffer-level put.
 */
package buffers

import java.nio.ByteBuffer
import java.nio.ByteOrder

object ByteBufferUtils {
    fun copy(source: ByteBuffer, destination: ByteBuffer, sOffset: Int, length: Int, dOffset: Int) {
        // Both offsets are shifted by arrayOffset, since a sliced buffer's index 0 need not be
        // index 0 of its backing array.
        if (source.hasArray() && destination.hasArray() && !source.isReadOnly && !destination.isReadOnly) {
            System.arraycopy(
                source.array(),
                source.arrayOffset() + sOffset,
                destination.array(),
                destination.arrayOffset() + dOffset,
                length,
            )
        } else {
            // Duplicates share content but have their own position and limit, so the caller's
            // buffers keep theirs; with sOffset 4 and length 10, bytes 4..13 land at dOffset
            // onward.
            val sourceCopy = source.duplicate()
            sourceCopy.position(sOffset)
            sourceCopy.limit(sOffset + length)
            val destCopy = destination.duplicate()
            destCopy.position(dOffset)
            destCopy.put(sourceCopy)
        }
    }

    @JvmStatic
    val EMPTY: ByteBuffer = ByteBuffer.allocate(0).order(ByteOrder.BIG_ENDIAN)

}
